package com.obdaren.settings

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import com.obdaren.ui.settings.AppLockActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The manifest's receivers, reached by the broadcasts the system and the app send. */
@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = appPrefs()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val day = 86_400_000L

    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startedBy(action: String): Intent? {
        broadcast(action)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun appLockReceiverOpensTheLockScreenOnlyWhenEnabledWithAPin() {
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        prefs.edit().putBoolean("app_lock_enabled", true).putString("app_lock_pin", "1234").commit()
        for (action in listOf(Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED, "com.obdaren.CHECK_APP_LOCK")) {
            val started = startedBy(action)!!
            assertEquals(AppLockActivity::class.java.name, started.component!!.className)
            assertEquals(flags, started.flags and flags)
        }
        prefs.edit().putString("app_lock_pin", "").commit()
        assertNull(startedBy("com.obdaren.CHECK_APP_LOCK"))
        prefs.edit().putString("app_lock_pin", "1234").putBoolean("app_lock_enabled", false).commit()
        assertNull(startedBy(Intent.ACTION_USER_PRESENT))
    }

    @Test
    fun bootSchedulesTheFirstCheckInAMinuteAndTheAlarmRecordsIt() {
        broadcast(Intent.ACTION_BOOT_COMPLETED)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        assertEquals(SystemClock.elapsedRealtime() + 60_000, alarm.triggerAtTime)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SystemClock.elapsedRealtime(), prefs.getLong("last_update_check", 0))
    }

    @Test
    fun checkUpdateSchedulesADayAfterTheLastCheckOrChecksAtOnceWhenOverdue() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3))
        val now = SystemClock.elapsedRealtime()
        prefs.edit().putLong("last_update_check", now - 3_600_000).commit()
        broadcast("com.obdaren.CHECK_UPDATE")
        assertEquals(now - 3_600_000 + day, alarms.scheduledAlarms.single().triggerAtTime)

        prefs.edit().putLong("last_update_check", now - 2 * day).commit()
        broadcast("com.obdaren.CHECK_UPDATE")
        assertEquals(now + day, alarms.scheduledAlarms.single().triggerAtTime)
        assertEquals(now, prefs.getLong("last_update_check", 0))
    }
}
