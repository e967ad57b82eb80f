/*
 * A WebView that fetches its plain GET requests through the shared DoH OkHttp client, and watches
 * requests for media. A media URL counts when its path ends in a known extension or its response
 * is video or audio. Each URL is reported once to the media callback until the next
 * loadUrlWithDoH. After each page load a script adds play and pause listeners, and a JavaScript
 * bridge forwards those events first to the AdManager and then to the video-state callback. Page
 * starts also tell the AdManager the new URL. A request the client cannot fetch falls back to the
 * WebView's own loading.
 */
package com.obdaren.network

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obdaren.ads.AdManager
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Request

/**
 * WebView whose GET requests are fetched through DohHttpClient, which reports the media a page
 * requests and the play and pause of the page's videos.
 */
@SuppressLint("SetJavaScriptEnabled")
class SecureWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    /**
     * Each callback is optional; with none set, detections and state changes are dropped.
     */
    private var mediaDetectionCallback: ((String) -> Unit)? = null
    private var videoStateCallback: ((Boolean) -> Unit)? = null
    private var adManager: AdManager? = null
    /**
     * A concurrent set, because shouldInterceptRequest runs on WebView worker threads while the
     * clear comes from the caller's thread.
     */
    private val reportedMediaUrls = ConcurrentHashMap.newKeySet<String>()

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // The bridge name must match the object the injected script calls.
        addJavascriptInterface(VideoStateBridge(), "ObdaRenVideo")
        webViewClient = DohWebViewClient()
    }

    fun loadUrlWithDoH(url: String) {
        // A newly opened site reports its media again, even media seen before
        reportedMediaUrls.clear()
        loadUrl(url)
    }

    fun setMediaDetectionCallback(callback: (String) -> Unit) {
        mediaDetectionCallback = callback
    }

    fun setVideoStateCallback(callback: (Boolean) -> Unit) {
        videoStateCallback = callback
    }

    fun setAdManager(manager: AdManager) {
        adManager = manager
    }

    private fun reportMedia(url: String) {
        // add is false for a URL already in the set, so a stream requested many times (for
        // instance repeated segment fetches of one URL) reports once.
        if (reportedMediaUrls.add(url)) {
            mediaDetectionCallback?.invoke(url)
        }
    }

    private fun isMediaUrl(url: String): Boolean {
        // Only the path counts, lowercased. A URL whose path is /v/Clip.MP4 and that carries a
        // query string matches mp4; a URL with no path returns false.
        val path = android.net.Uri.parse(url).path?.lowercase() ?: return false
        return MEDIA_EXTENSIONS.any { path.endsWith(".$it") }
    }

    private inner class VideoStateBridge {
        @JavascriptInterface
        fun onVideoStateChanged(isPlaying: Boolean) {
            // The AdManager hears the state before the callback, which may ask it for the
            // smart-pause interstitial.
            if (isPlaying) adManager?.onVideoResume() else adManager?.onVideoPause()
            videoStateCallback?.invoke(isPlaying)
        }
    }

    private inner class DohWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            adManager?.onUrlChanged(url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Runs after every page load; the window flag in the script keeps a second run in the
            // same document from adding the listeners twice.
            view.evaluateJavascript(VIDEO_STATE_SCRIPT, null)
        }

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val url = request.url.toString()
            // Checked before the method and scheme filter, so even a request the WebView loads
            // itself can be reported.
            if (isMediaUrl(url)) reportMedia(url)
            // Returning null lets the WebView load the request itself: non-GET requests, whose
            // body the intercept API does not expose, and non-http schemes.
            if (request.method != "GET" || !url.startsWith("http")) return null
            return try {
                val builder = Request.Builder().url(url)
                // The page's own headers are copied, so cookies and referer sent by the WebView go
                // along with the DoH fetch.
                request.requestHeaders?.forEach { (name, value) -> builder.header(name, value) }
                val response = DohHttpClient.getInstance().getClient(context).newCall(builder.build()).execute()
                // With no body the response is closed and the WebView loads the request itself.
                val body = response.body ?: return null.also { response.close() }
                val contentType = body.contentType()
                // Parameters are dropped: a content type of text/html with a charset gives
                // text/html here, and the charset is passed separately below.
                val mimeType = contentType?.let { "${it.type}/${it.subtype}" } ?: "application/octet-stream"
                // Catches media served from paths with no known extension.
                if (mimeType.startsWith("video/") || mimeType.startsWith("audio/")) reportMedia(url)
                // WebResourceResponse takes one value per header, so repeated headers are joined
                // with commas.
                val headers = response.headers.toMultimap().mapValues { it.value.joinToString(", ") }
                WebResourceResponse(
                    mimeType,
                    contentType?.charset()?.name(),
                    response.code,
                    response.message.ifEmpty { "OK" },
                    headers,
                    body.byteStream()
                )
            } catch (e: Exception) {
                // The WebView loads the request itself when the DoH fetch fails.
                null
            }
        }
    }

    companion object {
        /**
         * Compared against the path's ending after a dot, lowercased.
         */
        private val MEDIA_EXTENSIONS = listOf("mp4", "webm", "m3u8", "mkv", "mov", "3gp", "mp3", "m4a", "aac", "ogg", "wav")

        /**
         * Capture-phase listeners on document, because media play and pause events do not bubble;
         * only VIDEO elements are reported.
         */
        private const val VIDEO_STATE_SCRIPT = """(function(){
if (window.__obdarenVideoState) return; window.__obdarenVideoState = true;
document.addEventListener('play', function(e){ if (e.target.tagName === 'VIDEO') ObdaRenVideo.onVideoStateChanged(true); }, true);
document.addEventListener('pause', function(e){ if (e.target.tagName === 'VIDEO') ObdaRenVideo.onVideoStateChanged(false); }, true);
})();"""
    }
}
