/*
 * Sends the broadcasts the manifest's receivers listen for, limited to the app's package, and
 * checks the activities and alarms they produce. broadcast idles the main looper, so the receivers
 * have run before a test reads the shadow AlarmManager, the started-activity queue or the
 * preferences file. The lock test needs both the enabled flag and a PIN; the update tests work
 * from the last_update_check time, with checks one day apart.
 */
package com.obdaren.settings

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import com.obdaren.ui.settings.AppLockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private val day = 86_400_000L

    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startedBy(action: String): Intent? {
        broadcast(action)
        // Pops the next started activity, or null if none, so each call sees only what this
        // broadcast started.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun appLockReceiverOpensTheLockScreenOnlyWhenEnabledWithAPin() {
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        prefs.edit().putBoolean("app_lock_enabled", true).putString("app_lock_pin", "1234").commit()
        for (action in listOf(Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED, "com.obdaren.CHECK_APP_LOCK")) {
            val started = startedBy(action)!!
            assertEquals(AppLockActivity::class.java.name, started.component!!.className)
            // Masking with flags requires both bits while letting any other flags through.
            assertEquals(flags, started.flags and flags)
        }
        prefs.edit().putString("app_lock_pin", "").commit()
        assertNull(startedBy("com.obdaren.CHECK_APP_LOCK"))
        // With a PIN stored but the flag off, the receiver starts nothing either.
        prefs.edit().putString("app_lock_pin", "1234").putBoolean("app_lock_enabled", false).commit()
        assertNull(startedBy(Intent.ACTION_USER_PRESENT))
    }

    /** Wall-clock time goes on during the call: [before] and after it bound what the receiver read. */
    private fun assertAt(before: Long, offset: Long, actual: Long) =
        assertTrue("$actual", actual - offset in before..System.currentTimeMillis())

    @Test
    fun bootSchedulesTheFirstCheckInAMinuteAndTheAlarmRecordsItAndSetsTheNext() {
        val booted = System.currentTimeMillis()
        broadcast(Intent.ACTION_BOOT_COMPLETED)
        // single() also proves that boot schedules exactly one alarm.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The alarm sits one minute after boot: triggerAtTime minus 60 000 must fall between
        // booted and now.
        assertAt(booted, 60_000, alarm.triggerAtTime)

        val fired = System.currentTimeMillis()
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        val checked = prefs.getLong("last_update_check", 0)
        assertAt(fired, 0, checked)
        // The fired alarm records the check time and leaves one alarm, exactly a day after it.
        assertEquals(checked + day, alarms.scheduledAlarms.single().triggerAtTime)
    }

    /** Wall-clock times: a check recorded before a reboot still counts after it. */
    @Test
    fun checkUpdateSchedulesADayAfterTheLastCheckOrChecksAtOnceWhenOverdue() {
        val now = System.currentTimeMillis()
        prefs.edit().putLong("last_update_check", now - 3_600_000).commit()
        broadcast(Intent.ACTION_BOOT_COMPLETED)
        // A check one hour old puts the next alarm at that time plus a day, 23 hours from now.
        assertEquals(AlarmManager.RTC_WAKEUP to now - 3_600_000 + day, alarms.scheduledAlarms.single().let { it.type to it.triggerAtTime })

        prefs.edit().putLong("last_update_check", now - 2 * day).commit()
        broadcast("com.obdaren.CHECK_UPDATE")
        assertAt(now, 0, prefs.getLong("last_update_check", 0))
        // Two days overdue, the check runs at once: the stored time is at least now, and the
        // single alarm is a day after it.
        assertAt(now, day, alarms.scheduledAlarms.single().triggerAtTime)
    }
}
