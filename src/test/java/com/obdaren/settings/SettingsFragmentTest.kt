/*
 * Walks the Settings tab's theme, language, quality, download, cache and reset controls and checks
 * what each one stores or changes. Each test resets process state, opens a SettingsScreen, clicks
 * a card, switch or button, then waits for the effect: a night-mode bit in the configuration, a
 * theme background color, an application locale, a preference, a toast or a killed process. The
 * waits are needed because these effects are checked after the click returns rather than as part
 * of it.
 */
package com.obdaren.settings

import com.obdaren.freshProcessState
import android.content.res.Configuration
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.obdaren.R
import com.obdaren.data.AppDatabase
import com.obdaren.data.DownloadEntity
import com.obdaren.waitUntil
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = appPrefs()
    private lateinit var screen: SettingsScreen

    @Before
    fun setUp() = freshProcessState()

    private fun openSettings() { screen = SettingsScreen() }
    private fun <T : View> v(id: Int): T = screen.v(id)
    private fun click(id: Int) = screen.click(id)
    private fun text(id: Int) = screen.text(id)
    /**
     * Masks uiMode down to its night bits, so the result compares directly with UI_MODE_NIGHT_YES
     * or UI_MODE_NIGHT_NO.
     */
    private fun nightMode() = screen.activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

    private fun background(): Int {
        val value = TypedValue()
        // Resolves colorBackground from the activity's current theme, the value that true black
        // changes.
        screen.activity.theme.resolveAttribute(android.R.attr.colorBackground, value, true)
        return value.data
    }

    @Test
    fun settingsTabStoresEachChoice() {
        openSettings()
        click(R.id.themeDarkCard)
        waitUntil { nightMode() == Configuration.UI_MODE_NIGHT_YES }
        assertEquals("dark", prefs.getString("theme", null))
        assertEquals(View.VISIBLE, v<View>(R.id.themeDarkCheck).visibility)

        click(R.id.langBanglaCard)
        waitUntil { prefs.getString("language", null) == "bn" }
        // The language choice also sets the AppCompat application locales, checked here as a
        // language tag.
        assertEquals("bn", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        click(R.id.langEnglishCard)
        waitUntil { prefs.getString("language", null) == "en" }
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())

        click(R.id.btnChangeQuality)
        // Clicks the third entry, position 2, which the next line expects to mean Always 720p
        // (HD); making the choice closes the dialog.
        latestDialog().listView.performItemClick(null, 2, 2)
        waitUntil { text(R.id.qualityCurrentText) == "Current: Always 720p (HD)" }
        assertEquals("720p", prefs.getString("default_download_quality", null))
        assertFalse(latestDialog().isShowing)

        click(R.id.concurrentSingleCard)
        waitUntil { prefs.getInt("concurrent_downloads", 0) == 1 }
        // Each click flips a switch from its default; warp turns on while the other three turn
        // off.
        listOf(R.id.autoResumeSwitch, R.id.completionAlertSwitch, R.id.wakeLockSwitch, R.id.warpUnblockSwitch)
            .forEach { click(it) }
        // Waits on the last switch clicked before reading the other three.
        waitUntil { prefs.getBoolean("warp_unblock_enabled", false) }
        // Reading with a default of true makes sure false was actually written rather than left
        // absent.
        assertEquals(
            listOf(false, false, false),
            listOf("auto_resume_downloads", "completion_alert", "wakelock_keep_alive").map { prefs.getBoolean(it, true) },
        )
    }

    @Test
    fun trueBlackRecreatesTheActivityAndLightOrSystemSetTheNightMode() {
        openSettings()
        val normal = background()
        click(R.id.themeTrueBlackCard)
        // True black gives the theme the true_black_background color and turns night mode on.
        waitUntil { background() == context.getColor(R.color.true_black_background) }
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode())
        assertEquals(View.VISIBLE, v<View>(R.id.themeTrueBlackCheck).visibility)

        click(R.id.themeLightCard)
        waitUntil { background() != context.getColor(R.color.true_black_background) }
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, screen.activity.delegate.localNightMode)
        // Light restores the background seen before true black and sets the local night mode to
        // off.
        assertEquals(normal, background())
        click(R.id.themeSystemCard)
        waitUntil { screen.activity.delegate.localNightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM }
        assertEquals("system", prefs.getString("theme", null))
    }

    @Test
    fun clearCacheShowsTheSizeAndEmptiesTheCache() {
        // 1 572 864 bytes is 1.5 × 1 048 576, shown as 1.5 MB; the file sits in a subfolder, so
        // the size counts nested files.
        val chunk = File(context.cacheDir, "chunks/part1").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1_572_864)) }
        openSettings()
        assertEquals("Temp Chunk Cache: 1.5 MB", text(R.id.cacheSizeText))
        click(R.id.btnClearCache)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Storage Cache Cleared!" }
        assertEquals("Temp Chunk Cache: 0.0 MB", text(R.id.cacheSizeText))
        assertFalse(chunk.exists())
        // Clearing removes the files but keeps the cache folder itself.
        assertTrue(context.cacheDir.isDirectory)
    }

    @Test
    fun resetSystemClearsSettingsCacheAndDatabaseThenEndsTheApp() {
        prefs.edit().putString("theme", "dark").putString("app_lock_pin", "1234").commit()
        val dao = AppDatabase.getDatabase(context).downloadDao()
        // One download row, which must be gone after the reset.
        runBlocking { dao.insert(DownloadEntity(0, "clip", "http://127.0.0.1/c", "/x", 1, 2, 3, "720p", "mp4", 1, 1, "internal", "site", "")) }
        val chunk = File(context.cacheDir, "part1").apply { writeText("x") }
        openSettings()
        click(R.id.resetSystemBtn)
        press(AlertDialog.BUTTON_POSITIVE)
        // The reset ends by killing this process, so the test waits for that before checking what
        // was wiped.
        waitUntil { ShadowProcess.wasKilled(android.os.Process.myPid()) }
        assertEquals("System reset. Restarting...", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.activity.isFinishing)
        assertTrue(prefs.all.isEmpty())
        assertFalse(chunk.exists())
        // No row is left under any of statuses 0 to 4.
        assertTrue(runBlocking { (0..4).flatMap { dao.getDownloadsByStatus(it) } }.isEmpty())
    }
}
