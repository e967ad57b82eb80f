/*
 * Picks an ad network from the host of each visited URL and builds ad views for that network: a
 * clickable banner, a small native card, inline items for a download list, and two dialogs, one
 * shown while certain destinations load and one shown while a video is paused. A single shared
 * instance is created by initialize and fetched by getInstance; initialize must run first, or
 * getInstance throws. currentAdNetwork is the shared state: onUrlChanged and showAdultSitePopUnder
 * write it, and every view builder and getActiveSmartlinkUrl read it when they run, so views built
 * before a URL change keep the old network's text and colors. Clicks on the static ad views open
 * the network's smartlink through an external ACTION_VIEW intent, while the dialogs show it in an
 * embedded WebView that is destroyed when the dialog closes.
 */
package com.obdaren.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.obdaren.network.SecureWebView
import java.net.URL

/**
 * Centralized WebView Ad Manager handling network selection, URL monitoring, Smart Pause interstitials,
 * list inline ad injections, and Smartlinks display for ExoClick/Adsterra.
 */
class AdManager private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: AdManager? = null

        fun getInstance(): AdManager {
            return instance ?: throw IllegalStateException("AdManager not initialized. Call initialize() first.")
        }

        /**
         * Only the application context is kept, so the singleton holds no Activity. Domains are
         * lowercased into sets, which drops duplicates and lets them match the lowercased host
         * from extractHost. The apply block fills both sets before the instance is assigned to the
         * field.
         */
        fun initialize(context: Context, adultDomains: List<String>, mainstreamDomains: List<String>) {
            instance = AdManager(context.applicationContext).apply {
                this.adultDomains = adultDomains.map { it.lowercase() }.toSet()
                this.mainstreamDomains = mainstreamDomains.map { it.lowercase() }.toSet()
            }
        }
    }

    /**
     * determineAdNetwork never returns NONE and nothing in this class assigns it, so
     * getDownloadListAd's NONE check only matters if some other assignment is added.
     */
    enum class AdNetwork {
        NONE,
        ADSTERRA,  // Mainstream sites
        EXOCLICK   // Adult sites
    }

    private var adultDomains: Set<String> = emptySet()
    private var mainstreamDomains: Set<String> = emptySet()

    // Active Ads State
    private var currentAdNetwork: AdNetwork = AdNetwork.ADSTERRA
    val currentNetwork: AdNetwork get() = currentAdNetwork

    // Video Active Playback Smart-Pause trackers
    var isVideoPlaying: Boolean = false
        /**
         * Only onVideoPause and onVideoResume change this flag; showSmartPauseInterstitial reads
         * it to skip the ad once playback has resumed.
         */
        private set
    /**
     * The pause interstitial currently tracked, so onVideoResume can close it and a new
     * interstitial can replace it.
     */
    private var activePauseDialog: Dialog? = null

    /**
     * Parses current WebView host URL and updates the active AdNetwork.
     */
    fun onUrlChanged(url: String) {
        val host = extractHost(url)
        val nextNetwork = determineAdNetwork(host)

        if (nextNetwork != currentAdNetwork) {
            currentAdNetwork = nextNetwork
        }
    }

    private fun extractHost(url: String): String {
        return try {
            // java.net.URL throws for text without a known protocol, such as a bare "example.com",
            // and the catch turns that into an empty host, which ends in the ADSTERRA fallback
            // unless a domain entry is itself empty.
            URL(url).host.lowercase()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Matching is by substring, not by exact host or suffix: "video.example.com" contains
     * "example.com" and matches, and so would any host containing that text anywhere. Mainstream
     * entries are checked first, so a host matching both sets resolves to ADSTERRA.
     */
    private fun determineAdNetwork(host: String): AdNetwork {
        // Match Mainstream domains explicitly
        for (mainDomain in mainstreamDomains) {
            if (host.contains(mainDomain)) {
                return AdNetwork.ADSTERRA
            }
        }

        // Match Adult domains explicitly
        for (adultDomain in adultDomains) {
            if (host.contains(adultDomain)) {
                return AdNetwork.EXOCLICK
            }
        }

        // Global fallback for unmapped sites
        return AdNetwork.ADSTERRA
    }

    // --- Banner Ads ---

    fun loadBannerAd(bannerContainer: FrameLayout) {
        // Clearing first means repeated calls replace the banner instead of stacking banners.
        bannerContainer.removeAllViews()
        // Only EXOCLICK gets the 18+ styling; NONE shares the ADSTERRA branch.
        val bannerView = when (currentNetwork) {
            AdNetwork.EXOCLICK -> createAdView("Sponsored 18+ Offer • Tap to Open", "#1E1E1E", "#FF3366")
            else -> createAdView("Sponsored Offer • Tap to Open", "#1A1A2E", "#00D2FF")
        }

        // --- HOOK BANNER SMARTLINKS to AD TAGS (Adsterra / ExoClick) ---
        bannerView.setOnClickListener {
            // This listener replaces the one createAdView set. The URL is read at click time, so a
            // later network change switches the link but not the banner's look.
            openSmartlink(getActiveSmartlinkUrl())
        }
        bannerContainer.addView(bannerView)
    }

    // --- Native Sponsored Cards ---

    fun loadNativeAd(nativeContainer: FrameLayout) {
        nativeContainer.removeAllViews()
        val nativeCard = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Fixed 72 by 88 dp box; see dpToPx for how dp become pixels.
            layoutParams = ViewGroup.LayoutParams(dpToPx(72), dpToPx(88))
        }
        val badge = TextView(context).apply {
            text = "SPONSORED"
            textSize = 9f
            setTextColor(Color.parseColor("#FFD700"))
            gravity = Gravity.CENTER
        }
        val title = TextView(context).apply {
            // The title is chosen once, when the card is built.
            text = if (currentNetwork == AdNetwork.EXOCLICK) "Adult Perks" else "Special Deals"
            textSize = 11f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }
        nativeCard.addView(badge)
        nativeCard.addView(title)

        // --- HOOK NATIVE CARDS TO SMARTLINKS ---
        nativeCard.setOnClickListener {
            openSmartlink(getActiveSmartlinkUrl())
        }
        nativeContainer.addView(nativeCard)
    }

    // --- Adult-Site Pop-Unders (auctionr.org Exosite -> Destination) ---

    /**
     * Loads the adult domain underneath and opens a small pop-under on top via auctionr.org smartlink.
     */
    fun showAdultSitePopUnder(activity: Activity, webView: SecureWebView, targetUrl: String, onFinished: () -> Unit) {
        // targetUrl goes through the same classification as onUrlChanged, so only a host matching
        // an adultDomains entry and no mainstream entry reaches the dialog branch; an unparsable
        // URL takes the direct path.
        val host = extractHost(targetUrl)
        
        // Is it a mainstream or unmapped site? - use Adsterra
        val isMainstream = determineAdNetwork(host) == AdNetwork.ADSTERRA

        // Uses determineAdNetwork's rule and fallback. It also sets currentAdNetwork directly,
        // without waiting for onUrlChanged.
        if (isMainstream) {
            // Mainstream destinations (Adsterra network) open directly without a pop-under
            currentAdNetwork = AdNetwork.ADSTERRA
            // Here onFinished runs at once, on the calling thread; the adult branch defers it
            // until the dialog closes.
            webView.loadUrlWithDoH(targetUrl)
            onFinished()
            return
        }

        // --- ADULT DESTINATIONS (ExoClick network) ---
        currentAdNetwork = AdNetwork.EXOCLICK
        
        // Load destination via DoH in the background WebView
        webView.loadUrlWithDoH(targetUrl)

        // Render the ad smart-link popup on top, inside a Dialog
        activity.runOnUiThread {
            // Building and showing the dialog is posted to the UI thread, after the destination
            // load has already been started.
            val popupDialog = Dialog(activity).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Back press, outside taps and all three buttons close the dialog, and each route
                // runs the dismiss listener below.
                setCancelable(true)
                setCanceledOnTouchOutside(true)
            }

            val adLayout = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(20))
                setBackgroundColor(Color.parseColor("#181824"))
            }

            // Heading & cross
            val topBar = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.bottomMargin = dpToPx(10)
                layoutParams = params
            }
            val headerText = TextView(activity).apply {
                // Width 0 with weight 1 gives the header all remaining row space and pushes closeX
                // to the right edge.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                text = "EXOCLICK SPONSORED AD"
                setTextColor(Color.parseColor("#FF3366"))
                textSize = 12f
                setTypeface(null, Typeface.BOLD)
            }
            val closeX = TextView(activity).apply {
                text = "✕"
                setTextColor(Color.parseColor("#FFAAA0"))
                textSize = 18f
                setTypeface(null, Typeface.BOLD)
                setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4))
                setOnClickListener { popupDialog.dismiss() }
            }
            topBar.addView(headerText)
            topBar.addView(closeX)

            val guideText = TextView(activity).apply {
                text = "Destination is loading in the background via encrypted DoH.\nTap ✕ or outside to dismiss ad immediately."
                setTextColor(Color.LTGRAY)
                textSize = 12f
                setPadding(0, 0, 0, dpToPx(10))
            }

            // Set up smartlink popup WebView box
            val popupWebView = createSmartlinkWebView(activity, "https://auctionr.org/4/YOUR_EXOCLICK_SMARTLINK_ID", ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(220))
            (popupWebView.layoutParams as? LinearLayout.LayoutParams)?.bottomMargin = dpToPx(12)

            // Buttons for fast dismissal
            val buttonBox = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
            }
            // proceedBtn, closeBtn and closeX all only dismiss the dialog; they differ in look
            // alone.
            val proceedBtn = Button(activity).apply {
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                text = "Continue ▶"
                setBackgroundColor(Color.parseColor("#FF3366"))
                setTextColor(Color.WHITE)
                setOnClickListener { popupDialog.dismiss() }
            }
            val closeBtn = Button(activity).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    marginStart = dpToPx(8)
                }
                text = "Skip ✕"
                setBackgroundColor(Color.parseColor("#2A2A38"))
                setTextColor(Color.WHITE)
                setOnClickListener { popupDialog.dismiss() }
            }
            buttonBox.addView(proceedBtn)
            buttonBox.addView(closeBtn)

            adLayout.addView(topBar)
            adLayout.addView(guideText)
            adLayout.addView(popupWebView)
            adLayout.addView(buttonBox)

            // Trigger callback when dismissed
            popupDialog.setOnDismissListener {
                // Destroying releases the embedded WebView, and onFinished is called from here, so
                // the caller learns when the user has closed the ad by any route.
                popupWebView.destroy()
                onFinished()
            }

            popupDialog.setContentView(adLayout)
            popupDialog.show()
        }
    }

    // --- Smart Interstitial Pause Hook ---

    fun onVideoPause() {
        isVideoPlaying = false
    }

    fun onVideoResume() {
        // Setting the flag first makes any later showSmartPauseInterstitial call return early.
        // Dismissing runs the dialog's listener, which destroys its WebView.
        isVideoPlaying = true
        // Force-dismiss pause dialog immediately if the video resumes
        activePauseDialog?.dismiss()
        activePauseDialog = null
    }

    /**
     * Called upon video being paused by the user. Shows a smart pause interstitial overlay
     * for the current ad network.
     */
    fun showSmartPauseInterstitial(activity: Activity, onResumeVideo: () -> Unit) {
        if (isVideoPlaying) return // Abort if the video is playing again

        // Any older pause dialog is dismissed before the new one is built, so only one pause
        // interstitial is tracked at a time.
        activity.runOnUiThread {
            // Close any existing dialogs
            activePauseDialog?.dismiss()

            val dialog = Dialog(activity).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCancelable(true)
            }

            // Label and accent color are fixed from the network at the moment the dialog is built.
            val adNet = if (currentNetwork == AdNetwork.EXOCLICK) "ExoClick" else "Adsterra"
            val adColor = if (currentNetwork == AdNetwork.EXOCLICK) "#FF3366" else "#00D2FF"

            val layout = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20))
                setBackgroundColor(Color.parseColor("#1C1C24"))
            }

            val title = TextView(activity).apply {
                text = "$adNet Smart Pause Interstitial"
                setTextColor(Color.parseColor(adColor))
                textSize = 14f
                gravity = Gravity.CENTER
            }

            // Create Smartlink display box inside modal
            val adBox = createSmartlinkWebView(activity, getActiveSmartlinkUrl(), dpToPx(280), dpToPx(190))
            (adBox.layoutParams as? LinearLayout.LayoutParams)?.setMargins(0, dpToPx(12), 0, dpToPx(16))

            // Buttons
            val resumeBtn = Button(activity).apply {
                text = "Resume Video"
                setBackgroundColor(Color.parseColor(adColor))
                setTextColor(Color.BLACK)
                // onResumeVideo is called only from this button; closing by back press dismisses
                // the dialog but leaves resuming to the caller.
                setOnClickListener {
                    dialog.dismiss()
                    onResumeVideo()
                }
            }

            layout.addView(title)
            layout.addView(adBox)
            layout.addView(resumeBtn)

            dialog.setOnDismissListener {
                adBox.destroy()
                // A replaced dialog's late dismissal leaves its successor in place
                if (activePauseDialog === dialog) activePauseDialog = null
            }

            // Recorded before show so an onVideoResume that arrives right after can still close
            // it.
            activePauseDialog = dialog
            dialog.setContentView(layout)
            dialog.show()
        }
    }

    // --- Download Manager Inline Ad Injections ---

    /**
     * Custom check for download/offline pages to inject dynamic items into a list view adapter.
     */
    fun getDownloadListAd(position: Int, totalItems: Int): View? {
        if (currentAdNetwork == AdNetwork.NONE) return null

        // Inline banners at positions 1 and 2
        when {
            // Positions 1 and 2 always get an inline banner whatever totalItems is, and position 0
            // never does. With totalItems 1 and position 1 the first branch wins, so the
            // fullscreen card is returned only when position equals a totalItems of 0 or less,
            // e.g. totalItems 0 at position 0. With 2 or more items, every other position gets
            // null.
            position == 1 || position == 2 -> {
                return createInlineBanner()
            }
            totalItems <= 1 && position == totalItems -> {
                // fullscreen take-over ad on 0 or 1 items
                return createFullscreenNative()
            }
            else -> return null
        }
    }

    // --- Layout Helpers ---

    private fun createAdView(titleText: String, bgHex: String, accentHex: String): View {
        val adContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor(bgHex))
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50))
        }
        val text = TextView(context).apply {
            text = titleText
            setTextColor(Color.parseColor(accentHex))
            textSize = 12f
        }
        adContainer.addView(text)
        // loadBannerAd, the only caller here, replaces this listener with its own, which opens the
        // same URL.
        adContainer.setOnClickListener {
            openSmartlink(getActiveSmartlinkUrl())
        }
        return adContainer
    }

    private fun createInlineBanner(): View {
        val container = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60))
            setBackgroundColor(Color.parseColor("#22222B"))
        }
        val text = TextView(context).apply {
            // The text is fixed when built, while the click reads the network at click time.
            text = if (currentNetwork == AdNetwork.EXOCLICK) "ExoClick Inline Banner" else "Adsterra Inline Banner"
            setTextColor(Color.LTGRAY)
            textSize = 11f
            gravity = Gravity.CENTER
        }
        container.addView(text)
        container.setOnClickListener {
            openSmartlink(getActiveSmartlinkUrl())
        }
        return container
    }

    private fun createFullscreenNative(): View {
        val nativeLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(240))
            setBackgroundColor(Color.parseColor("#181820"))
            setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        }
        val adText = TextView(context).apply {
            text = if (currentNetwork == AdNetwork.EXOCLICK) "Sponsored ExoClick Native" else "Sponsored Adsterra Native"
            setTextColor(Color.WHITE)
            textSize = 14f
            gravity = Gravity.CENTER
        }
        val desc = TextView(context).apply {
            text = "Fastest Downloader & Unblocker"
            setTextColor(Color.GRAY)
            textSize = 12f
            gravity = Gravity.CENTER
            setPadding(0, dpToPx(6), 0, dpToPx(12))
        }
        val button = Button(context).apply {
            text = "Learn More"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#3F51B5"))
        }
        // Only the button opens the smartlink; taps elsewhere on the card do nothing.
        button.setOnClickListener {
            openSmartlink(getActiveSmartlinkUrl())
        }
        nativeLayout.addView(adText)
        nativeLayout.addView(desc)
        nativeLayout.addView(button)
        return nativeLayout
    }

    fun getActiveSmartlinkUrl(): String {
        // Every network other than EXOCLICK, NONE included, gets the ADSTERRA link.
        return when (currentNetwork) {
            AdNetwork.EXOCLICK -> "https://auctionr.org/4/YOUR_EXOCLICK_SMARTLINK_ID"
            else -> "https://asiafilm.org/4/YOUR_ADSTERRA_SMARTLINK_ID"
        }
    }

    private fun openSmartlink(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // context is the application context, and starting an activity from a non-Activity
                // context needs FLAG_ACTIVITY_NEW_TASK. The catch also covers a URI no installed
                // app can handle.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Ignored when no activity can handle the link
        }
    }

    /**
     * Creates a WebView that displays a smartlink inside a fixed-size box.
     */
    private fun createSmartlinkWebView(hostActivity: Activity, url: String, widthPx: Int, heightPx: Int): WebView {
        val wv = WebView(hostActivity).apply {
            layoutParams = LinearLayout.LayoutParams(widthPx, heightPx)
            setBackgroundColor(Color.parseColor("#2A2A38"))
            // JavaScript and DOM storage are enabled for the smartlink page; overview mode with a
            // wide viewport scales the page down to fit the fixed box.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
        }
        wv.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, requestedUrl: String): Boolean {
                return false // Load inside display WebView box
            }
        }
        // Loading starts before the view is attached; callers add it to their layout afterwards.
        wv.loadUrl(url)
        return wv
    }

    private fun dpToPx(dp: Int): Int {
        val density = context.resources.displayMetrics.density
        // toInt truncates toward zero: 72 dp at density 1.33 gives 95.76, which becomes 95 px.
        return (dp * density).toInt()
    }
}
