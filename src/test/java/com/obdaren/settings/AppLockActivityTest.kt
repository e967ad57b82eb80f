/*
 * Robolectric tests of AppLockActivity, checked partly through MainActivity. Each test starts with
 * the lock on, PIN 1234, fingerprint off and the session locked. mainOpensLockScreen builds a new
 * MainActivity to find out whether the session is still locked. submit types a PIN and clicks
 * submit. The tests cover the right PIN, format errors, the five-attempt lockout, the Forgot PIN
 * reset, fingerprint unlock through the BiometricPrompt shadow, and an ignored back key.
 */
package com.obdaren.settings

import com.obdaren.freshProcessState
import android.app.Activity
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obdaren.MainActivity
import com.obdaren.R
import com.obdaren.ui.settings.AppLockActivity
import com.obdaren.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppLockActivityTest {
    private val prefs = appPrefs()

    /**
     * commit() writes at once, so the lock settings are stored before any activity is built.
     */
    @Before
    fun setUp() {
        freshProcessState()
        MainActivity.setSessionUnlocked(false)
        prefs.edit().putBoolean("app_lock_enabled", true).putString("app_lock_pin", "1234")
            .putBoolean("biometric_enabled", false).commit()
    }

    /**
     * Builds a fresh lock screen through its full start on each call.
     */
    private fun lockScreen() = Robolectric.buildActivity(AppLockActivity::class.java).setup().get()
    private fun AppLockActivity.pin() = findViewById<EditText>(R.id.pinInput)
    private fun AppLockActivity.submit(pin: String) {
        pin().setText(pin)
        findViewById<View>(R.id.submitBtn).performClick()
    }

    /** The session flag is private to MainActivity: a locked session makes its start open the lock screen. */
    private fun mainOpensLockScreen(): Boolean {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return shadowOf(main).nextStartedActivity?.component?.className == AppLockActivity::class.java.name
    }

    @Test
    fun rightPinUnlocksTheSession() {
        // Before any unlock, a new MainActivity still opens the lock screen.
        assertTrue(mainOpensLockScreen())
        val lock = lockScreen()
        // The right PIN finishes the lock screen with RESULT_OK and unlocks the session for later
        // starts.
        lock.submit("1234")
        assertTrue(lock.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(lock).resultCode)
        assertFalse(mainOpensLockScreen())
    }

    @Test
    fun fiveWrongPinsOfferForgotPinWhichResetsTheLock() {
        val screen = Robolectric.buildActivity(AppLockActivity::class.java).setup()
        var lock = screen.get()
        var forgot = lock.findViewById<TextView>(R.id.forgotPinText)
        // A two-digit PIN fails the length rule without using an attempt: after it, four wrong
        // PINs still leave one of five.
        lock.submit("12")
        assertEquals("Enter 4, 6, or 8 digit PIN", lock.pin().error)
        repeat(4) { lock.submit("0000") }
        assertEquals("Incorrect PIN. Attempts left: 1", lock.pin().error)
        // A wrong PIN also clears the field.
        assertEquals("", lock.pin().text.toString())
        assertEquals(View.GONE, forgot.visibility)
        lock.pin().setText("4321")
        // The fifth wrong PIN, sent with the keyboard's Done action, locks the screen out: submit
        // is disabled, Forgot PIN appears, and a toast explains the lockout.
        lock.pin().onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertFalse(lock.findViewById<View>(R.id.submitBtn).isEnabled)
        assertEquals(View.VISIBLE, forgot.visibility)
        assertEquals("Too many attempts. Use 'Forgot PIN?'", ShadowToast.getTextOfLatestToast())
        assertFalse(lock.isFinishing)

        // Locked out: the keyboard checks no more PINs, and a recreation keeps the lockout.
        lock.pin().setText("1234")
        lock.pin().onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertFalse(lock.isFinishing)
        lock = screen.recreate().get()
        // Views are looked up again on the rebuilt activity, since the old ones belong to the
        // destroyed instance.
        forgot = lock.findViewById(R.id.forgotPinText)
        assertFalse(lock.findViewById<View>(R.id.submitBtn).isEnabled)
        assertEquals(View.VISIBLE, forgot.visibility)

        // Confirming the Forgot PIN dialog finishes the lock screen, turns the lock off and
        // removes the PIN; the prefs change is awaited before the checks.
        forgot.performClick()
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(lock.isFinishing)
        waitUntil { !prefs.getBoolean("app_lock_enabled", true) }
        assertFalse(prefs.contains("app_lock_pin"))
        assertFalse(mainOpensLockScreen())
    }

    @Test
    fun fingerprintUnlocksWhenEnabledAndAvailable() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
        val biometrics = Shadow.extract<ShadowBiometricManager>(manager)
        // The biometric shadow reports a sensor that can authenticate; with biometric_enabled
        // still false, the button stays hidden.
        biometrics.setCanAuthenticate(true)
        assertEquals(View.GONE, lockScreen().findViewById<View>(R.id.biometricBtn).visibility)

        prefs.edit().putBoolean("biometric_enabled", true).commit()
        val lock = lockScreen()
        assertEquals(View.VISIBLE, lock.findViewById<View>(R.id.biometricBtn).visibility)
        // With fingerprint enabled and available, the button shows and a prompt starts; idling
        // lets it appear, and a successful scan then finishes the lock screen and unlocks the
        // session.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(lock.isFinishing)
        assertFalse(mainOpensLockScreen())

        // With no usable sensor the button is hidden and no prompt is started, even though
        // fingerprint stays enabled.
        biometrics.setCanAuthenticate(false)
        val noSensor = lockScreen()
        assertEquals(View.GONE, noSensor.findViewById<View>(R.id.biometricBtn).visibility)
        assertNull(ShadowBiometricPrompt.getCurrentPrompt())
    }

    @Test
    fun backDoesNothing() {
        val lock = lockScreen()
        // A full back key press, down and then up, leaves the lock screen open.
        lock.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        lock.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(lock.isFinishing)
    }
}
