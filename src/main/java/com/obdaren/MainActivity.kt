/*
 * Hosts the app's four bottom-navigation tabs and runs the work that follows a launch. onCreate
 * applies the saved theme, sets up the DoH client and the ad manager, and shows the banner. It
 * wires tab selection and back presses, asks for an update check and resumes interrupted
 * downloads. Last, it opens the lock screen when needed. Tabs are fragments tagged with their menu
 * item id, and the back handler finds the home tab by that same tag. Two process-wide statics
 * outlive the activity: one keeps the lock from showing again in this session, the other keeps
 * downloads from being resumed twice.
 */
package com.obdaren

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.obdaren.ads.AdManager
import com.obdaren.data.AppDatabase
import com.obdaren.databinding.ActivityMainBinding
import com.obdaren.network.DohHttpClient
import com.obdaren.receiver.UpdateCheckReceiver
import com.obdaren.service.DownloadService
import com.obdaren.ui.about.AboutFragment
import com.obdaren.ui.home.HomeFragment
import com.obdaren.ui.settings.AppLockActivity
import com.obdaren.ui.settings.SettingsFragment
import com.obdaren.ui.storage.StorageFragment
import com.obdaren.utils.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Launcher: hosts the four tabs, the global banner and the app lock check.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Static, so it outlives this activity: once the lock has been passed, a recreated
         * MainActivity in the same process does not ask again until setSessionUnlocked(false).
         */
        @Volatile
        private var sessionUnlocked = false

        /** The application whose interrupted downloads were already resumed, one per process. */
        @Volatile
        private var resumedFor: Context? = null

        /**
         * The only writer of sessionUnlocked; onCreate reads it to decide whether AppLockActivity
         * is started.
         */
        fun setSessionUnlocked(unlocked: Boolean) {
            sessionUnlocked = unlocked
        }
    }

    private lateinit var binding: ActivityMainBinding

    /**
     * Theme and night mode are chosen before super.onCreate, so the first inflation already uses
     * them and the activity is not recreated to apply them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The same preferences file the rest of the app reads; a missing theme key falls back to
        // following the system.
        val prefs = getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
        val theme = prefs.getString(Constants.PREF_THEME, Constants.THEME_SYSTEM)
        // True black is its own style and also forces night mode below; light and dark only change
        // the night mode.
        if (theme == Constants.THEME_TRUE_BLACK) {
            setTheme(R.style.Theme_ObdaRen_TrueBlack_NoActionBar)
        }
        delegate.localNightMode = when (theme) {
            Constants.THEME_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            Constants.THEME_DARK, Constants.THEME_TRUE_BLACK -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        super.onCreate(savedInstanceState)

        // Both are set up before the layout is inflated, so the banner request just below and the
        // tabs' web view find them ready.
        DohHttpClient.initialize(this)
        AdManager.initialize(this, Constants.ADULT_DOMAINS, Constants.MAINSTREAM_DOMAINS)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AdManager.getInstance().loadBannerAd(binding.globalBannerContainer)

        // Returning true marks the item selected; showTab does the fragment work.
        binding.bottomNavigationView.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        // On recreation the fragment manager restores the tagged tabs itself, so adding home again
        // would stack a second copy.
        if (savedInstanceState == null) {
            showTab(R.id.nav_home)
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Found by the menu-id tag that showTab gives each tab; null when home was never
                // created.
                val home = supportFragmentManager.findFragmentByTag(R.id.nav_home.toString()) as? HomeFragment
                // Back steps through the web view's history only while the home tab is showing and
                // has history.
                if (binding.bottomNavigationView.selectedItemId == R.id.nav_home && home?.canWebViewGoBack() == true) {
                    home.webViewGoBack()
                } else {
                    // Turning this callback off before re-dispatching hands the press to the next
                    // handler or the default (finish); otherwise it would come straight back here.
                    // It is turned on again for the next press.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })

        // An explicit broadcast to the app's own receiver, sent on every creation.
        sendBroadcast(Intent(this, UpdateCheckReceiver::class.java).setAction("com.obdaren.CHECK_UPDATE"))
        // Auto-resume is on unless the preference was turned off.
        resumeInterruptedDownloads(prefs.getBoolean(Constants.PREF_AUTO_RESUME, true))

        val lockEnabled = prefs.getBoolean(Constants.PREF_APP_LOCK_ENABLED, false)
        val pin = prefs.getString(Constants.PREF_APP_LOCK_PIN, "") ?: ""
        // The lock needs all three: enabled, a non-empty PIN, and no unlock yet in this process.
        if (lockEnabled && pin.isNotEmpty() && !sessionUnlocked) {
            startActivity(Intent(this, AppLockActivity::class.java))
        }
    }

    /** Rows left pending or downloading when the previous process ended are started again. */
    private fun resumeInterruptedDownloads(autoResume: Boolean) {
        // resumedFor is compared by identity with this process's application, so rotations and new
        // activities in the same process skip the resume. A new Application (as in each
        // Robolectric test) runs it again.
        if (!autoResume || resumedFor === applicationContext) return
        // Set before the coroutine runs, so a second onCreate arriving meanwhile already returns
        // early.
        resumedFor = applicationContext
        val dao = AppDatabase.getDatabase(this).downloadDao()
        // Room forbids queries on the main thread, so the reads run on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.IO) {
            // Rows still downloading (1) come before pending ones (0), each oldest first as the
            // DAO orders them. For example, a download that was running at createdAt 200 is
            // resumed before one pending since 100.
            val interrupted = dao.getDownloadsByStatus(1) + dao.getDownloadsByStatus(0)
            interrupted.forEach { DownloadService.resumeDownload(applicationContext, it.id) }
        }
    }

    /** Tabs are shown and hidden, not replaced, so each keeps its state (and the web view its page). */
    private fun showTab(itemId: Int) {
        // The tag is the menu item id as text; this is how both this method and the back handler
        // find a tab again.
        val tag = itemId.toString()
        val transaction = supportFragmentManager.beginTransaction()
        // Every other added fragment is hidden in the same transaction, so exactly one tab shows
        // once it commits.
        supportFragmentManager.fragments.filter { it.tag != tag }.forEach { transaction.hide(it) }
        val existing = supportFragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            transaction.show(existing)
        } else {
            // The first visit creates the tab. Later visits reuse it through the tag lookup above.
            transaction.add(R.id.fragmentContainer, createTab(itemId), tag)
        }
        transaction.commit()
    }

    /**
     * Any id not listed, nav_home included, gives the home tab.
     */
    private fun createTab(itemId: Int): Fragment = when (itemId) {
        R.id.nav_storage -> StorageFragment()
        R.id.nav_settings -> SettingsFragment()
        R.id.nav_about -> AboutFragment()
        else -> HomeFragment()
    }
}
