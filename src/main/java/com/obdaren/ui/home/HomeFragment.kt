/*
 * Runs the home screen: site grids and a URL bar that, once a site is picked, give way to an
 * in-app web view, plus a download button for media found on the open page. Every navigation path
 * (grid tap, URL bar, add-site dialog) sets currentUrl, clears detectedMediaUrl, hides homeScroll,
 * shows webView and loads the page, either directly with loadUrlWithDoH or through the ad manager
 * for adult sites. The web view reports found media through a callback into detectedMediaUrl. The
 * floating button then reads it together with a saved quality preference and ends in
 * viewModel.startDownload. The routing header is reread from shared preferences on view creation,
 * resume and unhide, and the host activity drives back navigation through canWebViewGoBack and
 * webViewGoBack.
 */
package com.obdaren.ui.home

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obdaren.R
import com.obdaren.ads.AdManager
import com.obdaren.network.SecureWebView
import com.obdaren.utils.Constants
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Views are held in lateinit fields that initViews fills, so any setup method that touches them
 * before initViews runs throws UninitializedPropertyAccessException.
 */
class HomeFragment : Fragment() {

    private lateinit var viewModel: HomeViewModel
    private lateinit var adManager: AdManager
    private lateinit var webView: SecureWebView
    private lateinit var homeScroll: NestedScrollView
    private lateinit var mainstreamGrid: GridView
    private lateinit var vaultGrid: RecyclerView
    private lateinit var vaultHeader: LinearLayout
    private lateinit var vaultArrow: ImageView
    private lateinit var vaultSubtext: TextView
    private lateinit var searchUrlInput: EditText
    private lateinit var btnGoUrl: Button
    private lateinit var headerWarpText: TextView
    private lateinit var headerWarpDot: TextView
    private lateinit var fab: FloatingActionButton
    private lateinit var homeSponsoredAdsSection: View

    /**
     * Starts false and is flipped only by the vault header click listener.
     */
    private var isVaultExpanded = false
    /**
     * Written on every navigation and by loadDefaultSite, but read only in onSiteClicked right
     * after it is set there.
     */
    private var currentUrl = ""
    /**
     * Empty means no media found yet. It is filled by the web view's detection callback and reset
     * on every new navigation, so a download never uses media from a previous page.
     */
    private var detectedMediaUrl = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProvider(this) scopes the view model to this fragment, so it survives
        // configuration changes of the fragment.
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        adManager = AdManager.getInstance()

        // Must run before every setup call below, because they all read the lateinit view fields.
        initViews(view)
        setupMainstreamGrid()
        setupVaultSection()
        setupUrlBar()
        setupWebView()
        setupFab()

        // Only records the default URL; the web view stays hidden until the user opens a site.
        loadDefaultSite()
        updateWarpHeader()
    }

    private fun initViews(view: View) {
        webView = view.findViewById(R.id.webView)
        homeScroll = view.findViewById(R.id.homeScroll)
        mainstreamGrid = view.findViewById(R.id.mainstreamGrid)
        vaultGrid = view.findViewById(R.id.vaultGrid)
        vaultHeader = view.findViewById(R.id.vaultHeader)
        vaultArrow = view.findViewById(R.id.vaultArrow)
        vaultSubtext = view.findViewById(R.id.vaultSubtext)
        searchUrlInput = view.findViewById(R.id.searchUrlInput)
        btnGoUrl = view.findViewById(R.id.btnGoUrl)
        headerWarpText = view.findViewById(R.id.headerWarpText)
        headerWarpDot = view.findViewById(R.id.headerWarpDot)
        homeSponsoredAdsSection = view.findViewById(R.id.homeSponsoredAdsSection)
        fab = view.findViewById(R.id.fabDownload)
    }

    private fun setupMainstreamGrid() {
        val sites = Constants.MAINSTREAM_GRID_SITES
        val adapter = HomeGridAdapter(requireContext(), sites) { site ->
            onSiteClicked(site)
        }
        mainstreamGrid.adapter = adapter
    }

    private fun setupVaultSection() {
        val adultSites = Constants.ADULT_GRID_SITES
        // Four columns; nested scrolling is turned off so the grid moves with the outer
        // NestedScrollView instead of scrolling on its own.
        vaultGrid.layoutManager = GridLayoutManager(requireContext(), 4)
        vaultGrid.isNestedScrollingEnabled = false
        val adapter = HomeSiteAdapter(adultSites) { site ->
            onSiteClicked(site)
        }
        vaultGrid.adapter = adapter

        // Vault starts collapsed
        vaultGrid.visibility = View.GONE
        homeSponsoredAdsSection.visibility = View.VISIBLE
        isVaultExpanded = false

        // The expanded vault and the sponsored ads section are mutually exclusive, so each tap
        // flips both visibilities together and turns the arrow between 0 and 90 degrees.
        vaultHeader.setOnClickListener {
            isVaultExpanded = !isVaultExpanded
            if (isVaultExpanded) {
                vaultGrid.visibility = View.VISIBLE
                homeSponsoredAdsSection.visibility = View.GONE
                vaultArrow.rotation = 90f
                vaultSubtext.text = "Vault Expanded (18 Portals)"
            } else {
                vaultGrid.visibility = View.GONE
                homeSponsoredAdsSection.visibility = View.VISIBLE
                vaultArrow.rotation = 0f
                vaultSubtext.text = "Tap to expand"
            }
        }
    }

    private fun setupWebView() {
        // The callback may arrive off the main thread, so the button is shown inside runOnUiThread
        // and only while the fragment is still added.
        webView.setMediaDetectionCallback { videoUrl ->
            detectedMediaUrl = videoUrl
            activity?.runOnUiThread {
                if (isAdded) {
                    fab.show()
                }
            }
        }

        // When playback stops (isPlaying false), an interstitial is shown. Its completion runs
        // script that calls play() on every video element on the page, which restarts playback.
        webView.setVideoStateCallback { isPlaying ->
            activity?.runOnUiThread {
                if (isAdded && !isPlaying) {
                    // The activity can be gone by the time the posted block runs, so the block
                    // returns early instead of passing null.
                    val act = activity ?: return@runOnUiThread
                    adManager.showSmartPauseInterstitial(act) {
                        // Resume video
                        webView.evaluateJavascript(
                            "document.querySelectorAll('video').forEach(function(v){v.play();});",
                            null
                        )
                    }
                }
            }
        }

        webView.setAdManager(adManager)
    }

    private fun setupFab() {
        fab.show()
        fab.setOnClickListener {
            // isBlank also rejects a URL made only of whitespace, not just an empty one.
            if (detectedMediaUrl.isBlank()) {
                Toast.makeText(requireContext(), "Open a site and play a video to detect media", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val ctx = context ?: return@setOnClickListener
            val prefs = ctx.getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
            // A missing or null stored value falls back to "ask". For example, "ask" opens the
            // sheet, "m4a" goes to downloadAudio, and "720p" goes to downloadVideo.
            val defaultQuality = prefs.getString("default_download_quality", "ask") ?: "ask"
            if (defaultQuality != "ask") {
                if (defaultQuality == "mp3" || defaultQuality == "m4a") {
                    downloadAudio(defaultQuality)
                } else {
                    downloadVideo(defaultQuality)
                }
            } else {
                showDownloadBottomSheet()
            }
        }
    }

    private fun setupUrlBar() {
        btnGoUrl.setOnClickListener {
            openUrlFromInput()
        }

        searchUrlInput.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_DONE -> {
                    openUrlFromInput()
                    true
                }
                else -> false
            }
        }

        // Sponsored offer clicks
        val sponsor1 = view?.findViewById<View>(R.id.sponsorOffer1)
        val sponsor2 = view?.findViewById<View>(R.id.sponsorOffer2)
        val cta1 = view?.findViewById<View>(R.id.sponsorCta1)
        val cta2 = view?.findViewById<View>(R.id.sponsorCta2)

        val url1 = "https://sponsor1.example/4/YOUR_SPONSOR_ID_1"
        val url2 = "https://sponsor2.example/4/YOUR_SPONSOR_ID_2"

        val openSponsor1 = View.OnClickListener { openExternal(url1) }
        val openSponsor2 = View.OnClickListener { openExternal(url2) }

        sponsor1?.setOnClickListener(openSponsor1)
        cta1?.setOnClickListener(openSponsor1)
        sponsor2?.setOnClickListener(openSponsor2)
        cta2?.setOnClickListener(openSponsor2)
    }

    private fun openUrlFromInput() {
        // Trimmed so that stray spaces do not end up inside the loaded URL.
        var url = searchUrlInput.text.toString().trim()
        if (url.isEmpty()) {
            Toast.makeText(requireContext(), "Enter a website URL first", Toast.LENGTH_SHORT).show()
            return
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://$url"
        }
        hideKeyboard()
        currentUrl = url
        // Cleared before loading so that the floating button cannot download media found on the
        // page being left.
        detectedMediaUrl = ""
        homeScroll.visibility = View.GONE
        webView.visibility = View.VISIBLE
        webView.loadUrlWithDoH(url)
    }

    private fun hideKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(searchUrlInput.windowToken, 0)
        searchUrlInput.clearFocus()
    }

    private fun openExternal(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Cannot open link", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateWarpHeader() {
        // Guards the requireContext call below, which throws when the fragment is not attached.
        if (!isAdded) return
        val prefs = requireContext().getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
        val unblockEnabled = prefs.getBoolean("warp_unblock_enabled", false)
        headerWarpText.text = if (unblockEnabled) "Unblock Active" else "Direct Routing"
        // The dot takes one fixed color when unblock routing is enabled and another when it is
        // not.
        headerWarpDot.setTextColor(if (unblockEnabled) 0xFF22C55E.toInt() else 0xFF71717A.toInt())
    }

    override fun onResume() {
        super.onResume()
        updateWarpHeader()
    }

    /**
     * Fragments switched with show/hide get no onResume, so the header is refreshed here whenever
     * the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateWarpHeader()
        }
    }

    /**
     * Only stores the URL; nothing is loaded into the web view here.
     */
    private fun loadDefaultSite() {
        currentUrl = Constants.DEFAULT_HOME_URL
    }

    private fun onSiteClicked(site: HomeSite) {
        // The add tile only opens the dialog; currentUrl and the web view are left untouched.
        if (site.isAddButton) {
            showAddSiteDialog()
            return
        }

        currentUrl = site.url

        // Sponsored tiles leave the app. detectedMediaUrl and the home grid stay as they were,
        // because the return happens before both are changed.
        if (site.isSponsored) {
            // Sponsored direct open externally
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(site.url))
            startActivity(intent)
            return
        }
        // The media found on the previous page is not this site's
        detectedMediaUrl = ""

        if (site.isAdultSite) {
            // Adult sites go through the ad manager's pop-under
            homeScroll.visibility = View.GONE
            webView.visibility = View.VISIBLE
            // Loading is handed to the ad manager, which receives the web view and URL; the
            // completion callback does nothing.
            adManager.showAdultSitePopUnder(requireActivity(), webView, currentUrl) {
            }
        } else {
            // Standard mainstream site
            homeScroll.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.loadUrlWithDoH(currentUrl)
        }
    }

    private fun showAddSiteDialog() {
        // Padding values are raw pixels, not dp.
        val input = EditText(requireContext()).apply {
            hint = "https://example.com"
            setSingleLine()
            val padding = 40
            val paddingTop = 30
            setPadding(padding, paddingTop, padding, paddingTop)
        }

        AlertDialog.Builder(requireContext())
            .setTitle("Add / Browse Web URL")
            .setMessage("Enter video website address to browse and download:")
            .setView(input)
            .setPositiveButton("Go") { _, _ ->
                var url = input.text.toString().trim()
                // Empty input does nothing, and the dialog simply closes.
                if (url.isNotEmpty()) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "https://$url"
                    }
                    currentUrl = url
                    detectedMediaUrl = ""
                    homeScroll.visibility = View.GONE
                    webView.visibility = View.VISIBLE
                    webView.loadUrlWithDoH(url)
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showDownloadBottomSheet() {
        val dialog = BottomSheetDialog(requireContext())
        // Inflated with a null parent because the bottom sheet dialog supplies the container
        // through setContentView.
        val view = layoutInflater.inflate(R.layout.bottom_sheet_download, null)

        // Video Quality options
        view.findViewById<TextView>(R.id.option_1080p).setOnClickListener {
            downloadVideo("1080p")
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.option_720p).setOnClickListener {
            downloadVideo("720p")
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.option_480p).setOnClickListener {
            downloadVideo("480p")
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.option_360p).setOnClickListener {
            downloadVideo("360p")
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.option_240p).setOnClickListener {
            downloadVideo("240p")
            dialog.dismiss()
        }
        // Only this option is looked up with a safe call, so the sheet still works with a layout
        // that has no 144p entry.
        view.findViewById<TextView>(R.id.option_144p)?.setOnClickListener {
            downloadVideo("144p")
            dialog.dismiss()
        }

        // Audio options
        view.findViewById<TextView>(R.id.option_mp3).setOnClickListener {
            downloadAudio("mp3")
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.option_m4a).setOnClickListener {
            downloadAudio("m4a")
            dialog.dismiss()
        }

        dialog.setContentView(view)
        dialog.show()
    }

    private fun downloadVideo(quality: String) {
        val ctx = context ?: return
        // The page title names the file, e.g. title "Clip" with quality "720p" gives "Clip
        // (720p)"; a null or blank title gives "Downmate_Video (720p)".
        val title = webView.title?.takeIf { it.isNotBlank() } ?: "Downmate_Video"
        viewModel.startDownload(ctx, detectedMediaUrl, "$title ($quality)", quality, "video")
    }

    private fun downloadAudio(format: String) {
        val ctx = context ?: return
        val title = webView.title?.takeIf { it.isNotBlank() } ?: "Downmate_Audio"
        // The format is passed both as the quality and as the media type, e.g. "mp3" for both
        // arguments.
        viewModel.startDownload(ctx, detectedMediaUrl, "$title ($format)", format, format)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the web view; the lateinit field still points at the destroyed instance until
        // the view is created again.
        webView.destroy()
    }

    /**
     * Returns true whenever the web view is showing, whatever its history, so back presses on a
     * page reach webViewGoBack.
     */
    fun canWebViewGoBack(): Boolean {
        return webView.visibility == View.VISIBLE
    }

    fun webViewGoBack() {
        // With no history left, it leaves the web view, shows the home grid again and re-shows the
        // download button.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            webView.visibility = View.GONE
            homeScroll.visibility = View.VISIBLE
            fab.show()
        }
    }
}
