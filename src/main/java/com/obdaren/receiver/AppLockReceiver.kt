/*
 * Shows the lock screen when the device is unlocked, after boot, or when the app sends its own
 * check broadcast, but only while the lock setting is on and a PIN is saved.
 */
package com.obdaren.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obdaren.ui.settings.AppLockActivity

/** Shows the app lock screen when the device is unlocked, after boot, or on request. */
class AppLockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED -> {
                checkAndShowAppLock(context)
            }
            "com.obdaren.CHECK_APP_LOCK" -> {
                checkAndShowAppLock(context)
            }
        }
    }
    
    private fun checkAndShowAppLock(context: Context) {
        val prefs = context.getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
        val appLockEnabled = prefs.getBoolean("app_lock_enabled", false)
        val pin = prefs.getString("app_lock_pin", "") ?: ""
        
        // A missing PIN reads as empty, so turning the lock on without saving a PIN never shows
        // the screen.
        if (!appLockEnabled || pin.isEmpty()) {
            return
        }
        
        // Show app lock activity
        val lockIntent = Intent(context, AppLockActivity::class.java).apply {
            // A receiver has no activity task, so NEW_TASK is required; CLEAR_TASK empties the
            // target task, leaving the lock screen alone in it.
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            )
        }
        context.startActivity(lockIntent)
    }
}
