/*
 * Shared helpers for the settings tests: the preferences file, a MainActivity opened on its
 * Settings tab, and access to the latest dialog and its buttons.
 */
package com.obdaren.settings

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obdaren.MainActivity
import com.obdaren.R
import com.obdaren.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app's preferences file, as the settings, the lock screen and the receivers read it. */
fun appPrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)

/** MainActivity started with its Settings tab shown and loaded (the cache size comes last). */
class SettingsScreen {
    // setup() creates, starts and resumes MainActivity before the tab is switched.
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Read from the controller on each use rather than stored.
    val activity: MainActivity get() = controller.get()

    init {
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_settings
        // The cache size text is the last part filled in, so its ending in MB means the fragment
        // has loaded.
        waitUntil { view()?.findViewById<TextView>(R.id.cacheSizeText)?.text?.endsWith(" MB") == true }
    }

    // The fragment is looked up by its nav item id turned into a string; v fails with a null error
    // when it is not attached.
    private fun view() = activity.supportFragmentManager.findFragmentByTag(R.id.nav_settings.toString())?.view
    fun <T : View> v(id: Int): T = view()!!.findViewById(id)
    fun click(id: Int) = v<View>(id).performClick()
    fun text(id: Int) = v<TextView>(id).text.toString()
}

/**
 * The cast fails the test when no AlertDialog has been shown.
 */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

/** Presses a button of the latest dialog; the dialog hands the click on through the main looper. */
fun press(which: Int) {
    latestDialog().getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
