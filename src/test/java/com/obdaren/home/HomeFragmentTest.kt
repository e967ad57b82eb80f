/*
 * Drives the Home tab of a real MainActivity under Robolectric: the site grid, the vault, the URL
 * bar, sponsored links, media detection with the quality sheet, the paused-video interstitial and
 * the routing header. The activity is built lazily on first use, after the per-test reset and
 * after the session is marked unlocked. pageRequests hands made-up requests to the web view's
 * client to reproduce page traffic, and videoState calls the ObdaRenVideo bridge as page script
 * would. Results are read from Robolectric shadows: the last loaded URL, started activities and
 * services, dialogs and toasts.
 */
package com.obdaren.home

import com.obdaren.freshProcessState
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obdaren.MainActivity
import com.obdaren.MediaServer
import com.obdaren.R
import com.obdaren.ads.AdManager
import com.obdaren.data.AppDatabase
import com.obdaren.network.SecureWebView
import com.obdaren.service.DownloadService
import com.obdaren.utils.Constants
import com.obdaren.waitUntil
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J3-J9: the Home tab inside MainActivity. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val activity: MainActivity by lazy {
        MainActivity.setSessionUnlocked(true)
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
    private val web by lazy { activity.findViewById<SecureWebView>(R.id.webView) }

    @Before
    fun freshDatabase() {
        // This runs before the lazy activity exists, so the activity is created on the reset
        // state.
        freshProcessState()
    }

    private fun <T : View> v(id: Int): T = activity.findViewById(id)

    /**
     * Runs main-looper tasks due within 100 ms, which lays out the grid's children before
     * getChildAt reads them.
     */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun prefs() = activity.getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)

    /**
     * Pops the next activity intent the app started, or null if there is none. Each call consumes
     * one intent.
     */
    private fun nextView(): Intent? = shadowOf(activity).nextStartedActivity

    /**
     * The URL most recently passed to loadUrl, or null before any load.
     */
    private fun loaded() = shadowOf(web).lastLoadedUrl

    /** The web view's client is handed the requests a page makes (Robolectric's WebView makes none). */
    private fun pageRequests(url: String) {
        // isForMainFrame is false, so the request is reported as something the page fetched rather
        // than a page navigation.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client may answer with a response, and its data stream is closed so it is not left
        // open.
        shadowOf(web).webViewClient.shouldInterceptRequest(web, request)?.data?.close()
        // Idles so that work the client posts to the main thread, such as recording detected
        // media, has run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the given text,
     * or null.
     */
    private fun findByText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findByText(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * getShownDialogs keeps dialogs after they are dismissed. This is therefore the last dialog
     * ever shown, not necessarily one still showing, which is why tests check isShowing.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getShownDialogs().last()

    private fun videoState(playing: Boolean) {
        // Calls the bridge's onVideoStateChanged by reflection, as page script would. isAccessible
        // lets the call go through even when the bridge's class is not public.
        val bridge = shadowOf(web).getJavascriptInterface("ObdaRenVideo")
        bridge.javaClass.getMethod("onVideoStateChanged", Boolean::class.javaPrimitiveType).apply { isAccessible = true }
            .invoke(bridge, playing)
        // Idles so that anything the bridge posts to the main thread, such as showing or
        // dismissing the interstitial, has run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun gridTileOpensInWebViewAndSponsoredTileOutside() {
        // Layout must run first, or the grid has no child views to click.
        layout()
        val grid = v<GridView>(R.id.mainstreamGrid)
        // Tile 0 loads its site inside the app: the web view is shown and the home scroll is
        // hidden.
        grid.getChildAt(0).performClick()
        assertEquals("https://www.youtube.com", loaded())
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, v<View>(R.id.homeScroll).visibility)

        // Tile 3 is the sponsored tile. It leaves the app with ACTION_VIEW on the link constant,
        // and the web view keeps its previous URL.
        grid.getChildAt(3).performClick()
        val intent = nextView()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Constants.ADSTERRA_MAINSTREAM_SMARTLINK, intent.dataString)
        assertEquals("https://www.youtube.com", loaded())
    }

    @Test
    fun vaultTogglesAndAdultTileLoadsWithPopUnder() {
        val vault = v<RecyclerView>(R.id.vaultGrid)
        val sponsored = v<View>(R.id.homeSponsoredAdsSection)
        assertEquals(View.GONE, vault.visibility)
        // The header toggles the vault, which holds 18 entries. While the vault is open, the
        // sponsored section is hidden.
        v<View>(R.id.vaultHeader).performClick()
        layout()
        assertEquals(View.VISIBLE, vault.visibility)
        assertEquals(View.GONE, sponsored.visibility)
        assertEquals(18, vault.adapter!!.itemCount)

        // An adult tile both loads its site and shows the pop-under dialog, and the current
        // network becomes the one the dialog names.
        vault.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("https://www.xvideos.com", loaded())
        assertTrue(latestDialog().isShowing)
        assertTrue(findByText(latestDialog().window!!.decorView, "EXOCLICK SPONSORED AD") != null)
        assertEquals(AdManager.AdNetwork.EXOCLICK, AdManager.getInstance().currentNetwork)

        latestDialog().dismiss()
        // A host on neither list takes the mainstream fallback: it loads with no pop-under.
        val dialogs = ShadowDialog.getShownDialogs().size
        AdManager.getInstance().showAdultSitePopUnder(activity, web, "https://unlisted.example") {}
        assertEquals("https://unlisted.example", loaded())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertEquals(AdManager.AdNetwork.ADSTERRA, AdManager.getInstance().currentNetwork)
        // A second toggle closes the vault and brings the sponsored section back.
        v<View>(R.id.vaultHeader).performClick()
        assertEquals(View.GONE, vault.visibility)
        assertEquals(View.VISIBLE, sponsored.visibility)
    }

    @Test
    fun urlBarOpensTypedAddress() {
        val input = v<EditText>(R.id.searchUrlInput)
        // Empty input only toasts, and nothing is loaded.
        input.setText("")
        v<View>(R.id.btnGoUrl).performClick()
        assertEquals("Enter a website URL first", ShadowToast.getTextOfLatestToast())
        assertNull(loaded())

        input.setText("  example.org ")
        v<View>(R.id.btnGoUrl).performClick()
        assertEquals("https://example.org", loaded())
        assertEquals(View.VISIBLE, web.visibility)

        input.setText("http://plain.example/a")
        // The keyboard's Go action submits the input the same way as the button.
        input.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals("http://plain.example/a", loaded())
    }

    @Test
    fun sponsoredOffersOpenTheirLinks() {
        // Both a sponsor card and a call-to-action button open their own link outside the app.
        v<View>(R.id.sponsorOffer1).performClick()
        assertEquals("https://sponsor1.example/4/YOUR_SPONSOR_ID_1", nextView()?.dataString)
        v<View>(R.id.sponsorCta2).performClick()
        val intent = nextView()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://sponsor2.example/4/YOUR_SPONSOR_ID_2", intent.dataString)
    }

    @Test
    fun detectedMediaDownloadsThroughTheQualitySheet() {
        // Without detected media, the button only toasts and starts no service.
        v<View>(R.id.fabDownload).performClick()
        assertEquals("Open a site and play a video to detect media", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity.application).nextStartedService)

        // The server's URL is reported as a page request and kept. The server closes right after,
        // because this test never runs the download.
        val clip = MediaServer(ByteArray(4096)).use { it.url.also(::pageRequests) }
        v<View>(R.id.fabDownload).performClick()
        // With media known, the button opens the quality sheet. Choosing 480p sends a start intent
        // with that URL, quality 480p and format video, then closes the sheet.
        val sheet = latestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.option_480p)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val start = shadowOf(activity.application).nextStartedService!!
        assertEquals(DownloadService.ACTION_START_DOWNLOAD, start.action)
        assertEquals(clip, start.getStringExtra("download_url"))
        assertEquals("480p", start.getStringExtra("download_quality"))
        assertEquals("video", start.getStringExtra("download_format"))
        assertFalse(sheet.isShowing)

        // Another site opened: its media is not found yet, so nothing is downloaded under its title.
        v<EditText>(R.id.searchUrlInput).setText("example.org")
        v<View>(R.id.btnGoUrl).performClick()
        val toasts = ShadowToast.shownToastCount()
        v<View>(R.id.fabDownload).performClick()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("Open a site and play a video to detect media", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun defaultQualityAndMediaFoundByResponseType() {
        // No media extension: the video/* answer of the page's request is what reports it.
        prefs().edit().putString("default_download_quality", "mp3").commit()
        val server = MediaServer(ByteArray(4096) { it.toByte() })
        // The path /media/clip.mp4 becomes /watch?v=1, so only the response type can mark it as
        // media. The server stays open because this URL is downloaded below.
        val stream = server.url.replace("/media/clip.mp4", "/watch?v=1").also(::pageRequests)
        v<View>(R.id.fabDownload).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val start = shadowOf(activity.application).nextStartedService!!
        assertEquals(stream, start.getStringExtra("download_url"))
        assertEquals("mp3", start.getStringExtra("download_quality"))
        assertEquals("mp3", start.getStringExtra("download_format"))

        // A video default such as 1080p also skips the sheet, with format video.
        prefs().edit().putString("default_download_quality", "1080p").commit()
        v<View>(R.id.fabDownload).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val video = shadowOf(activity.application).nextStartedService!!
        assertEquals("1080p", video.getStringExtra("download_quality"))
        assertEquals("video", video.getStringExtra("download_format"))

        // The audio download is saved as .mp3; a tap in Storage opens it as audio through the FileProvider.
        val dao = AppDatabase.getDatabase(activity).downloadDao()
        // The mp3 start intent captured first is run on a directly built service, and the test
        // polls until its row reaches status 3.
        val service = Robolectric.buildService(DownloadService::class.java).create()
        service.get().onStartCommand(start, 0, 1)
        waitUntil { runBlocking { dao.getAllDownloads().first() }.singleOrNull()?.status == 3 }
        // The service is destroyed before the server is closed.
        service.destroy()
        server.close()
        val done = runBlocking { dao.getAllDownloads().first() }.single()
        // The saved name is watch_ followed by digits, with the .mp3 extension.
        assertTrue(done.filePath, File(done.filePath).name.matches(Regex("watch_\\d+\\.mp3")))
        // Switching to Storage shows the completed row. The row is found by its title text,
        // because that layout is not known here.
        v<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_storage
        waitUntil { activity.findViewById<View?>(R.id.downloadsRecyclerView) != null }
        val list = { v<RecyclerView>(R.id.downloadsRecyclerView) }
        val row = { (0 until list().childCount).map { list().getChildAt(it) }.firstOrNull { findByText(it, done.title) != null } }
        waitUntil { row() != null }
        row()!!.performClick()
        val open = nextView()!!
        assertEquals(Intent.ACTION_VIEW to "audio/*", open.action to open.type)
        assertEquals(Uri.parse("content://com.obdaren.fileprovider/downloads/ObdaRen/" + File(done.filePath).name), open.data)
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun pausedVideoShowsInterstitialAndResumePlays() {
        // A false state from the page shows the interstitial. Its Resume Video button dismisses it
        // and runs script that plays every video element.
        videoState(false)
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        findByText(dialog.window!!.decorView, "Resume Video")!!.performClick()
        assertFalse(dialog.isShowing)
        assertEquals("document.querySelectorAll('video').forEach(function(v){v.play();});", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun playingAgainClosesTheInterstitial() {
        // A playing state alone shows no dialog. A pause then shows the interstitial, and playing
        // again closes it without running the resume script.
        videoState(true)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        videoState(false)
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        videoState(true)
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun headerFollowsTheUnblockSettingAcrossTabs() {
        val header = v<TextView>(R.id.headerWarpText)
        // With the unblock setting off, the header reads Direct Routing.
        assertEquals("Direct Routing", header.text.toString())
        val nav = v<BottomNavigationView>(R.id.bottomNavigationView)
        nav.selectedItemId = R.id.nav_storage
        layout()
        // The setting changes while another tab is shown. Returning to Home re-reads it and
        // updates the header.
        prefs().edit().putBoolean("warp_unblock_enabled", true).commit()
        nav.selectedItemId = R.id.nav_home
        layout()
        assertEquals("Unblock Active", header.text.toString())
    }
}
