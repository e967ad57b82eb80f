/*
 * Robolectric tests that drive MainActivity through its start and its navigation. Each test sets
 * up shared prefs and the download database first, then builds the activity and checks what the
 * start leaves behind: tabs, banner, theme, lock screen, service starts and alarms. freshState
 * resets process-wide state and locks the session before every test, so no test inherits
 * singletons, prefs or the unlock flag from another. row seeds download rows by status, and
 * resumes reads back the resume intents that the start sent to DownloadService.
 */
package com.obdaren.home

import com.obdaren.freshProcessState
import android.app.AlarmManager
import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obdaren.MainActivity
import com.obdaren.R
import com.obdaren.ads.AdManager
import com.obdaren.data.AppDatabase
import com.obdaren.data.DownloadEntity
import com.obdaren.network.DohHttpClient
import com.obdaren.network.SecureWebView
import com.obdaren.service.DownloadService
import com.obdaren.ui.home.HomeFragment
import com.obdaren.ui.settings.AppLockActivity
import com.obdaren.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J1 start and J2 tabs/back of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The Robolectric application shared by every test; prefs opens the same prefs file the app
     * reads, fetched again on each access.
     */
    private val app: android.app.Application = org.robolectric.RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)

    /**
     * Runs before each test, because the unlock flag is held by MainActivity itself; an unlock
     * left by an earlier test would otherwise hide the lock screen.
     */
    @Before
    fun freshState() {
        freshProcessState()
        MainActivity.setSessionUnlocked(false)
    }

    /**
     * Builds a download row whose status, title and URL depend on the given status; the id
     * returned by insert is what later appears in the resume intents.
     */
    private fun row(status: Int) = DownloadEntity(0, "t$status", "http://127.0.0.1:9/$status.mp4", "", 0, 0, status,
        "720p", "video", System.currentTimeMillis(), 0, "internal", "127.0.0.1", "")

    /**
     * Every service start recorded by the shadow application whose action is the resume action;
     * each one carries the row id in its download_id extra.
     */
    private fun resumes() = shadowOf(app).allStartedServices.filter { it.action == DownloadService.ACTION_RESUME_DOWNLOAD }

    @Test
    fun startShowsTabsBannerAndResumesInterruptedDownloads() {
        val dao = AppDatabase.getDatabase(app).downloadDao()
        // Ids are kept in insert order, so take(2) below picks the status 0 and status 1 rows and
        // leaves out the status 3 one.
        val ids = runBlocking { listOf(dao.insert(row(0)), dao.insert(row(1)), dao.insert(row(3))) }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Polls until at least two resume starts are recorded, so the later checks do not run
        // before the resumes are sent.
        waitUntil { resumes().size >= 2 }

        val menu = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu
        // The bottom navigation must list exactly these four tabs, in this order.
        assertEquals(listOf("Home", "Storage", "Settings", "About"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // Fragments are tagged with their menu item id turned into a string; the home tab is the
        // one added at start.
        assertTrue(activity.supportFragmentManager.findFragmentByTag(R.id.nav_home.toString()) is HomeFragment)
        // Exactly one view, the banner, sits in the global banner container.
        assertEquals(1, activity.findViewById<android.widget.FrameLayout>(R.id.globalBannerContainer).childCount)
        assertNotNull(AdManager.getInstance())
        // DohHttpClient's private static instance field is read by reflection; a non-null value
        // shows the start already created the client.
        assertNotNull(DohHttpClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null))
        // With no theme saved, the activity follows the system night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, activity.delegate.localNightMode)

        // The update-check schedule: CHECK_UPDATE to UpdateCheckReceiver sets the daily check alarm.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // single() above also fails if the start scheduled no alarm or more than one; the one
        // alarm must fire the update-check action.
        assertEquals("com.obdaren.UPDATE_CHECK_ALARM", shadowOf(alarm.operation).savedIntent.action)

        // Pending (0) and downloading (1) rows are resumed, the completed one is not.
        assertEquals(ids.take(2).toSet(), resumes().map { it.getLongExtra("download_id", -1) }.toSet())
        // With app lock never enabled, the start opens no other activity such as the lock screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun savedSettingsRuleTheStart() {
        // Auto-resume off: interrupted rows stay; true black: its theme and night mode.
        val dao = AppDatabase.getDatabase(app).downloadDao()
        // One downloading row, which must stay unresumed because auto-resume is turned off below.
        runBlocking { dao.insert(row(1)) }
        // commit() writes synchronously, so both settings are stored before the activity reads
        // them during setup.
        prefs.edit().putBoolean("auto_resume_downloads", false).putString("theme", "true-black").commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs queued main-thread work first, so a resume that the start had posted would already
        // be recorded before the empty check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(resumes().isEmpty())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, activity.delegate.localNightMode)
        val background = android.util.TypedValue()
        // The true-black theme must resolve the window background attribute to the
        // true_black_background color, not just switch night mode on.
        activity.theme.resolveAttribute(android.R.attr.colorBackground, background, true)
        assertEquals(activity.getColor(R.color.true_black_background), background.data)

        // A second activity built after switching to light shows that the saved theme is read
        // again at each start.
        prefs.edit().putString("theme", "light").commit()
        val light = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, light.delegate.localNightMode)
    }

    @Test
    fun lockScreenOnlyWhenLockedWithPinAndSessionLocked() {
        prefs.edit().putBoolean("app_lock_enabled", true).putString("app_lock_pin", "1234").commit()
        // Lock enabled with a PIN and the session locked by freshState: this start must open
        // AppLockActivity.
        val locked = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(AppLockActivity::class.java.name, shadowOf(locked).nextStartedActivity?.component?.className)

        MainActivity.setSessionUnlocked(true)
        // An unlocked session skips the lock screen even though the lock is enabled and a PIN is
        // set.
        val unlocked = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(unlocked).nextStartedActivity)

        MainActivity.setSessionUnlocked(false)
        // An empty PIN, with the lock still enabled and the session locked again, also skips the
        // lock screen.
        prefs.edit().putString("app_lock_pin", "").commit()
        val noPin = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(noPin).nextStartedActivity)
    }

    @Test
    fun tabsKeepFragmentsAndBackGoesThroughTheWebView() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        val fm = activity.supportFragmentManager
        // Held so the checks can confirm that switching tabs hides and reshows this same fragment
        // instead of creating a new one.
        val home = fm.findFragmentByTag(R.id.nav_home.toString()) as HomeFragment

        nav.selectedItemId = R.id.nav_storage
        // The storage fragment is awaited until it is visible; home stays added but hidden rather
        // than being removed.
        waitUntil { fm.findFragmentByTag(R.id.nav_storage.toString())?.isVisible == true }
        assertTrue(home.isHidden)
        nav.selectedItemId = R.id.nav_home
        waitUntil { !home.isHidden }
        assertSame(home, fm.findFragmentByTag(R.id.nav_home.toString()))
        assertTrue(fm.findFragmentByTag(R.id.nav_storage.toString())!!.isHidden)

        // Two pages (Robolectric's WebView keeps no history itself, so each load is pushed to it).
        val web = activity.findViewById<SecureWebView>(R.id.webView)
        for (site in listOf("one.example", "two.example")) {
            // Each site is typed into the search box and sent with Go, which loads it in the
            // WebView.
            activity.findViewById<android.widget.EditText>(R.id.searchUrlInput).setText(site)
            activity.findViewById<View>(R.id.btnGoUrl).performClick()
            shadowOf(web).pushEntryToHistory(shadowOf(web).lastLoadedUrl)
        }

        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("https://one.example", web.originalUrl)
        assertEquals(View.VISIBLE, web.visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        // The second back, with no history left, hides the WebView and shows the home scroll
        // instead of leaving the activity.
        assertEquals(View.GONE, web.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.homeScroll).visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        // Only the third back, with the home content showing, finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
