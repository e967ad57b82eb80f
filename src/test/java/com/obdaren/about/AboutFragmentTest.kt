package com.obdaren.about

import com.obdaren.freshProcessState
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obdaren.MainActivity
import com.obdaren.R
import com.obdaren.StandIn
import com.obdaren.utils.Constants
import com.obdaren.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J20 About (and its sponsored offers, J6), and Settings' check for updates. */
@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {
    /**
     * The download link the update file's second line carries; the positive button must open
     * exactly this.
     */
    private val link = "https://github.com/example-team/release/releases/download/v1.0.1/app-release.apk"

    @Before
    fun freshViewModelFactory() {
        // Each test gets its own database, DoH client and ViewModel factory, bound to this test's
        // Application.
        freshProcessState()
    }

    private fun open(tab: Int): MainActivity {
        // Marks the session unlocked, so onCreate does not start AppLockActivity over the tab.
        MainActivity.setSessionUnlocked(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = tab
        // The selection commits its transaction later, so the test waits until the tab fragment,
        // found by its menu-id tag, is visible.
        waitUntil { activity.supportFragmentManager.findFragmentByTag(tab.toString())?.isVisible == true }
        return activity
    }

    /** The DoH answers as given, nothing else (StandIn.setHosts can only add to stubs/hosts). */
    private fun hosts(vararg lines: String) {
        StandIn.setHosts()
        File("target/standin/hosts").writeText(lines.joinToString("\n", postfix = "\n"))
    }

    private fun primary(text: String) = StandIn.serve("updates.example/version.txt", text)

    private fun mirror(text: String) = StandIn.serve("raw.githubusercontent.com/example-team/release/main/version.txt", text)

    private fun awaitDialog(): AlertDialog {
        waitUntil { shown() != null }
        return shown() as AlertDialog
    }

    /**
     * The last dialog still showing, so dismissed dialogs from earlier steps are ignored.
     */
    private fun shown(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun checkForUpdatesOffersNewerVersion() {
        hosts("127.0.0.1 updates.example raw.githubusercontent.com")
        // The update file has the version on its first line and the download link on its second.
        primary("1.0.1\n$link\n")
        val activity = open(R.id.nav_about)
        assertEquals("Version 1.0.0 (Clean Architecture)", activity.findViewById<TextView>(R.id.versionText).text.toString())
        assertEquals("Downmate Pro v1.0.0 (Build 1)", activity.findViewById<TextView>(R.id.appInfoText).text.toString())

        val button = activity.findViewById<Button>(R.id.checkUpdateBtn)
        button.performClick()
        val dialog = awaitDialog()
        assertEquals("Version 1.0.1 is available. Download now?", message(dialog))
        // The positive button opens the link in a view intent.
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(link, intent.dataString)
        // The button stays disabled while a check runs; it comes back enabled with its label and
        // the spinner hidden.
        waitUntil { button.isEnabled }
        assertEquals("Check for Updates", button.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.checkUpdateProgress).visibility)
    }

    @Test
    fun sameVersionAndFailuresGiveToasts() {
        hosts("127.0.0.1 updates.example raw.githubusercontent.com")
        // The same version as the app's gives a toast and no dialog.
        primary("1.0.0\n$link\n")
        val activity = open(R.id.nav_about)
        val button = activity.findViewById<Button>(R.id.checkUpdateBtn)
        button.performClick()
        awaitToast("You are on the latest version (1.0.0)")
        waitUntil { button.isEnabled }

        // Neither the server nor its mirror answers.
        hosts("127.0.0.2 updates.example raw.githubusercontent.com")
        button.performClick()
        awaitToast("Error checking updates: no answer from the update server")
        assertNull(shown())
    }

    @Test
    fun primaryDownFallsBackToMirror() {
        // Only the primary host goes to the dead address, so the check must reach the mirror to
        // get an answer.
        hosts("127.0.0.2 updates.example", "127.0.0.1 raw.githubusercontent.com")
        // The mirror's file has no link line, so the dialog falls back to the app's base download
        // address.
        mirror("2.0.0\n")
        val activity = open(R.id.nav_about)
        activity.findViewById<Button>(R.id.checkUpdateBtn).performClick()
        val dialog = awaitDialog()
        assertEquals("Version 2.0.0 is available. Download now?", message(dialog))
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals(Constants.APK_DOWNLOAD_BASE_URL, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun linksDisclaimerAndOffers() {
        val activity = open(R.id.nav_about)
        // Clicks a view and returns the data of the next started activity, but only if it is a
        // view intent; otherwise null.
        fun opens(id: Int): String? {
            activity.findViewById<View>(id).performClick()
            return shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString
        }
        assertEquals("https://github.com/username/repo/blob/main/PRIVACY.md", opens(R.id.privacyPolicyBtn))
        assertEquals("https://github.com/username/repo", opens(R.id.githubRepoBtn))
        assertEquals("https://www.exoclick.com", opens(R.id.aboutAd1))
        assertEquals("https://adsterra.com", opens(R.id.aboutAdCta2))

        // The disclaimer is shown in a dialog, not opened as a link.
        activity.findViewById<View>(R.id.disclaimerText).performClick()
        assertEquals(activity.getString(R.string.about_disclaimer), message(awaitDialog()))
    }

    @Test
    fun settingsCheckShowsOutcomeInStatusLine() {
        // The Settings check uses the same servers but also writes its result into a status line.
        hosts("127.0.0.1 updates.example raw.githubusercontent.com")
        primary("1.0.1\n$link\n")
        val activity = open(R.id.nav_settings)
        val status = activity.findViewById<TextView>(R.id.updateStatusText)
        val button = activity.findViewById<Button>(R.id.btnCheckUpdate)
        button.performClick()
        val dialog = awaitDialog()
        assertEquals("Version 1.0.1 available", status.text.toString())
        assertEquals("Version 1.0.1 is available. Download now?", message(dialog))
        // The negative button dismisses without starting anything, and the button comes back
        // enabled.
        press(dialog, DialogInterface.BUTTON_NEGATIVE)
        waitUntil { button.isEnabled }

        // The served file is changed between clicks; the second check reads the new version.
        primary("1.0.0\n$link\n")
        button.performClick()
        awaitToast("You are on the latest version (1.0.0)")
        assertEquals("You are on the latest version (1.0.0)", status.text.toString())
        // The up-to-date case gives a toast and a status line, and no dialog.
        assertNull(shown())
    }
}
