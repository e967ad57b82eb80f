package com.obdaren.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/** Schedules and records periodic automatic update checks. */
class UpdateCheckReceiver : BroadcastReceiver() {
    companion object {
        private const val PREF_LAST_UPDATE_CHECK = "last_update_check"
        /**
         * 86,400,000 ms, compared against wall-clock time, which a reboot does not restart.
         */
        private const val UPDATE_CHECK_INTERVAL = 24 * 60 * 60 * 1000L // 24 hours
    }
    
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                schedulePeriodicUpdateCheck(context)
            }
            "com.obdaren.CHECK_UPDATE" -> {
                schedulePeriodicUpdateCheck(context)
            }
            "com.obdaren.UPDATE_CHECK_ALARM" -> {
                performUpdateCheck(context)
                schedulePeriodicUpdateCheck(context)
            }
        }
    }
    
    fun schedulePeriodicUpdateCheck(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, UpdateCheckReceiver::class.java).apply {
            action = "com.obdaren.UPDATE_CHECK_ALARM"
        }
        // Request code 0 and an unchanged intent give the same PendingIntent each time, so
        // rescheduling replaces the pending alarm.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        val prefs = context.getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
        val lastCheck = prefs.getLong(PREF_LAST_UPDATE_CHECK, 0L)
        // A stored 0 means no check was recorded yet, so the first check comes one minute out.
        val nextCheck = if (lastCheck == 0L) {
            System.currentTimeMillis() + 60000 // 1 minute from now
        } else {
            lastCheck + UPDATE_CHECK_INTERVAL
        }
        
        // Example: a last check at 1,000,000 ms gives a next check at 87,400,000. If that has
        // already passed, check now and restart the 24-hour cycle from now.
        if (nextCheck > System.currentTimeMillis()) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                nextCheck,
                pendingIntent
            )
        } else {
            // Check immediately and schedule next
            performUpdateCheck(context)
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + UPDATE_CHECK_INTERVAL,
                pendingIntent
            )
        }
    }
    
    private fun performUpdateCheck(context: Context) {
        // Record the time of this check
        val prefs = context.getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
        // Stores the wall-clock timestamp that schedulePeriodicUpdateCheck adds the interval to.
        prefs.edit().putLong(PREF_LAST_UPDATE_CHECK, System.currentTimeMillis()).apply()
        
        Log.d("ObdaRen", "Scheduled update check performed")
    }
}
