/*
 * Drives the App Lock section of the Settings tab through its dialogs and checks what lands in the
 * preferences file. Each test opens a fresh SettingsScreen, clicks a control, fills the PIN dialog
 * with answer, then reads the status line, the toasts and the stored keys. Tests that start locked
 * write the enabled flag and PIN straight into preferences with lockWithPin before opening the
 * screen, so the screen finds them when it loads.
 */
package com.obdaren.settings

import com.obdaren.freshProcessState
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obdaren.MainActivity
import com.obdaren.R
import com.obdaren.ui.settings.AppLockActivity
import com.obdaren.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppLockSettingsTest {
    private val prefs = appPrefs()
    private lateinit var screen: SettingsScreen

    @Before
    fun setUp() {
        freshProcessState()
        // Set after the process-state reset, so every test starts with the session marked
        // unlocked, including those that store a PIN first.
        MainActivity.setSessionUnlocked(true)
    }

    private fun openSettings() { screen = SettingsScreen() }
    private fun <T : View> v(id: Int): T = screen.v(id)
    private fun status() = screen.text(R.id.pinStatusText)
    /**
     * The dialog title comes from the appcompat alertTitle view; the !! fails the test when the
     * latest dialog has no such view.
     */
    private fun title() = latestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    /** Fills the shown PIN dialog (Set PIN has a confirm field and a fingerprint box) and presses its button. */
    private fun answer(pin: String, confirm: String? = null, fingerprint: Boolean? = null): AlertDialog {
        val d = latestDialog()
        assertTrue(d.isShowing)
        d.findViewById<EditText>(R.id.pinInput)!!.setText(pin)
        confirm?.let { d.findViewById<EditText>(R.id.confirmInput)!!.setText(it) }
        fingerprint?.let { d.findViewById<CheckBox>(R.id.biometricToggle)!!.isChecked = it }
        press(AlertDialog.BUTTON_POSITIVE)
        return d
    }

    /**
     * commit writes synchronously, so the screen opened next already sees the lock; no fingerprint
     * key is written, and the status then reads Fingerprint On.
     */
    private fun lockWithPin(pin: String) =
        prefs.edit().putBoolean("app_lock_enabled", true).putString("app_lock_pin", pin).commit()

    @Test
    fun turningAppLockOnSetsAPinAndShowsItsStatus() {
        openSettings()
        assertEquals(View.GONE, v<View>(R.id.appLockPinLayout).visibility)
        v<View>(R.id.appLockSwitch).performClick()
        assertEquals("Set PIN", title())
        answer("1234", "1234", fingerprint = false)
        // Polled rather than read at once; four digits with the box cleared give 4-digit •
        // Fingerprint Off.
        waitUntil { status() == "4-digit • Fingerprint Off" }
        assertTrue(prefs.getBoolean("app_lock_enabled", false))
        assertEquals("1234", prefs.getString("app_lock_pin", null))
        assertFalse(prefs.getBoolean("biometric_enabled", true))
        // Only after a PIN is set do the PIN row and its change, remove and lock-now buttons show.
        listOf(R.id.appLockPinLayout, R.id.changePinBtn, R.id.removePinBtn, R.id.lockNowBtn)
            .forEach { assertEquals(View.VISIBLE, v<View>(it).visibility) }
    }

    @Test
    fun badPinsAskAgainAndCancelLeavesTheLockOff() {
        openSettings()
        v<View>(R.id.appLockSwitch).performClick()
        // Five digits breaks the 4, 6 or 8 rule; each retry goes to a new dialog, as the two
        // assertNotSame checks show.
        val first = answer("12345", "12345")
        assertEquals("PIN must be 4, 6, or 8 digits", ShadowToast.getTextOfLatestToast())
        val second = answer("123456", "123465")
        assertEquals("PINs do not match", ShadowToast.getTextOfLatestToast())
        assertNotSame(first, second)
        assertNotSame(second, latestDialog())
        // Cancelling the third dialog must leave the switch off and store neither the flag nor a
        // PIN.
        press(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(v<android.widget.CompoundButton>(R.id.appLockSwitch).isChecked)
        assertFalse(prefs.getBoolean("app_lock_enabled", false))
        assertFalse(prefs.contains("app_lock_pin"))
    }

    @Test
    fun changePinAsksForTheOldOneFirst() {
        lockWithPin("1234")
        openSettings()
        assertEquals("4-digit • Fingerprint On", status())
        // Opening the screen with a PIN stored shows no dialog by itself.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true)
        v<View>(R.id.changePinBtn).performClick()
        assertEquals("Verify PIN", title())
        // A wrong old PIN toasts and asks again under the same title; only the right one leads on
        // to Set PIN.
        answer("9999")
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast())
        assertEquals("Verify PIN", title())
        answer("1234")
        assertEquals("Set PIN", title())
        answer("87654321", "87654321", fingerprint = true)
        waitUntil { status() == "8-digit • Fingerprint On" }
        assertEquals("PIN changed", ShadowToast.getTextOfLatestToast())
        assertEquals("87654321", prefs.getString("app_lock_pin", null))
    }

    @Test
    fun lockNowOpensTheLockScreenAndResetRemovesThePin() {
        lockWithPin("1234")
        openSettings()
        v<View>(R.id.lockNowBtn).performClick()
        // Lock now asks first; confirming starts AppLockActivity from the settings activity.
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(AppLockActivity::class.java.name, shadowOf(screen.activity).nextStartedActivity.component!!.className)

        // Remove also asks first, then clears the PIN and the flag and hides the PIN row.
        v<View>(R.id.removePinBtn).performClick()
        press(AlertDialog.BUTTON_POSITIVE)
        waitUntil { status() == "PIN Not Set" }
        assertFalse(prefs.contains("app_lock_pin"))
        assertFalse(prefs.getBoolean("app_lock_enabled", true))
        assertEquals(View.GONE, v<View>(R.id.appLockPinLayout).visibility)
        assertEquals("App Lock reset. Set a new PIN anytime.", ShadowToast.getTextOfLatestToast())
    }
}
