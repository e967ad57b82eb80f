/*
 * Runs downloads as a foreground Android service. Intents built by the companion helpers reach
 * onStartCommand, which inserts, pauses, resumes or cancels rows in AppDatabase, and
 * startDownloadJob launches executeDownload in a coroutine for each admitted row. executeDownload
 * streams the URL to a local file or a storage-framework document, using a Range header when bytes
 * already exist, and records status, byte counts and a per-row notification as it goes. activeJobs
 * holds the running coroutines and caps their number from a preference. When a job ends,
 * checkAndTriggerNextPendingDownload starts the next row left at status 0, or, if none remain,
 * releases the wake lock and stops the service.
 */
package com.obdaren.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.obdaren.MainActivity
import com.obdaren.R
import com.obdaren.data.AppDatabase
import com.obdaren.data.DownloadEntity
import com.obdaren.network.DohHttpClient
import com.obdaren.utils.Constants
import java.io.File
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DownloadService : Service() {

    companion object {
        const val ACTION_START_DOWNLOAD = "START_DOWNLOAD"
        const val ACTION_PAUSE_DOWNLOAD = "PAUSE_DOWNLOAD"
        const val ACTION_RESUME_DOWNLOAD = "RESUME_DOWNLOAD"
        const val ACTION_CANCEL_DOWNLOAD = "CANCEL_DOWNLOAD"
        
        /**
         * Lives in the companion, so any code in the process can read it without binding to the
         * service. Keys are download row ids and values are text from formatSpeed. executeDownload
         * writes an entry about every 500 ms, and its finally block, the pause branch and the
         * cancel branch all remove it.
         */
        private val downloadSpeeds = ConcurrentHashMap<Long, String>()

        fun getDownloadSpeeds(): ConcurrentHashMap<Long, String> {
            return downloadSpeeds
        }

        /**
         * Returns null when the row has no current measurement, for example before the first 500
         * ms window of a job has closed, or after the job stopped.
         */
        fun getFormattedSpeed(downloadId: Long): String? {
            return getDownloadSpeeds()[downloadId]
        }

        /**
         * Picks the largest binary unit the value reaches and prints one decimal in the US locale,
         * so the separator is always a dot. 1536 gives "1.5 KB/s", 5242880 gives "5.0 MB/s", and
         * 500 stays "500 B/s" with no decimal. Zero and negative rates print "0 B/s".
         */
        fun formatSpeed(bytesPerSecond: Long): String {
            if (bytesPerSecond <= 0) return "0 B/s"
            val KILO = 1024.0
            val MEGA = KILO * 1024.0
            val GIGA = MEGA * 1024.0

            return when {
                bytesPerSecond >= (GIGA.toLong()) -> String.format(java.util.Locale.US, "%.1f GB/s", bytesPerSecond / GIGA)
                bytesPerSecond >= (MEGA.toLong()) -> String.format(java.util.Locale.US, "%.1f MB/s", bytesPerSecond / MEGA)
                bytesPerSecond >= (KILO.toLong()) -> String.format(java.util.Locale.US, "%.1f KB/s", bytesPerSecond / KILO)
                else -> "$bytesPerSecond B/s"
            }
        }

        /**
         * Start and resume go through startForegroundService on Android O and later because their
         * branches in onStartCommand call startForeground. The pause and cancel helpers below use
         * plain startService. The extra keys here must match the ones read in onStartCommand.
         */
        fun startDownload(context: Context, url: String, title: String, quality: String, format: String) {
            val intent = Intent(context, DownloadService::class.java).apply {
                action = ACTION_START_DOWNLOAD
                putExtra("download_url", url)
                putExtra("download_title", title)
                putExtra("download_quality", quality)
                putExtra("download_format", format)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun pauseDownload(context: Context, downloadId: Long) {
            val intent = Intent(context, DownloadService::class.java).apply {
                action = ACTION_PAUSE_DOWNLOAD
                putExtra("download_id", downloadId)
            }
            context.startService(intent)
        }

        fun resumeDownload(context: Context, downloadId: Long) {
            val intent = Intent(context, DownloadService::class.java).apply {
                action = ACTION_RESUME_DOWNLOAD
                putExtra("download_id", downloadId)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun cancelDownload(context: Context, downloadId: Long) {
            val intent = Intent(context, DownloadService::class.java).apply {
                action = ACTION_CANCEL_DOWNLOAD
                putExtra("download_id", downloadId)
            }
            context.startService(intent)
        }

        /**
         * NOTIFICATION_ID is the id passed to startForeground. Per-row progress notifications use
         * ids computed from the row id instead.
         */
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "download_channel"
    }

    /**
     * Children of a supervisor job fail independently, so one download throwing does not cancel
     * the others. Cancelling it in onDestroy stops every coroutine launched on scope at once.
     */
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + supervisorJob)
    /**
     * Holds the running download coroutines, keyed by row id. Its size is what startDownloadJob
     * and checkAndTriggerNextPendingDownload compare with the concurrent_downloads limit.
     */
    private val activeJobs = ConcurrentHashMap<Long, Job>()
    /**
     * Assigned only in createNotificationChannel on Android O and later. Otherwise it stays null,
     * and every notificationManager?. call in this class does nothing.
     */
    private var notificationManager: NotificationManager? = null
    private lateinit var wakeLock: PowerManager.WakeLock

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off. It is created once here,
        // so later isHeld checks need no initialization test, but it is acquired only in
        // startDownloadJob.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ObdaRen::DownloadWakeLock")
    }

    /**
     * Each action either starts foreground work or adjusts an existing row. Intents without an id
     * read -1 and are ignored. START_NOT_STICKY keeps the system from recreating the service after
     * it is killed unless new start intents are pending, so interrupted rows keep whatever status
     * the database last recorded.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            when (it.action) {
                ACTION_START_DOWNLOAD -> {
                    // startForeground runs before the URL check, so the foreground requirement
                    // that comes with startForegroundService is met even when the intent lacks a
                    // URL.
                    startForeground(NOTIFICATION_ID, createNotification("Starting download...", 0, null))
                    val url = it.getStringExtra("download_url") ?: return@let
                    val title = it.getStringExtra("download_title") ?: "Download"
                    val quality = it.getStringExtra("download_quality") ?: "720p"
                    val format = it.getStringExtra("download_format") ?: "mp4"

                    val prefs = getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
                    // Read once when the row is created and stored on it, so a later change of the
                    // setting does not move downloads that already exist.
                    val storageSlot = prefs.getString("storage_slot", "internal") ?: "internal"

                    val db = AppDatabase.getDatabase(this)
                    // The row is built positionally, so the argument order must follow
                    // DownloadEntity's constructor. It carries the creation time, the storage slot
                    // and the host from extractDomain.
                    val download = DownloadEntity(
                        0L,
                        title,
                        url,
                        "",
                        0L,
                        0L,
                        0,
                        quality,
                        format,
                        System.currentTimeMillis(),
                        0L,
                        storageSlot,
                        extractDomain(url),
                        ""
                    )

                    // The insert runs off the main thread. startDownloadJob receives the id the
                    // insert returns, so a job never starts before its row exists, and every later
                    // intent refers to that id.
                    scope.launch {
                        val downloadId = db.downloadDao().insert(download)
                        startDownloadJob(downloadId)
                    }
                }
                // Pause cancels the coroutine and drops its bookkeeping here rather than waiting
                // for the job's finally block. The partial file stays on disk, which lets a later
                // resume measure it and request only the remaining bytes.
                ACTION_PAUSE_DOWNLOAD -> {
                    val downloadId = it.getLongExtra("download_id", -1)
                    if (downloadId != -1L) {
                        activeJobs[downloadId]?.cancel()
                        activeJobs.remove(downloadId)
                        downloadSpeeds.remove(downloadId)
                        
                        // Per-row notification id is the row id modulo 10000 plus 1000, so row 42
                        // uses 1042 and row 12345 uses 3345. updateNotification and the finally
                        // block in executeDownload use the same formula.
                        notificationManager?.cancel((downloadId % 10000 + 1000).toInt())
                        
                        scope.launch {
                            val db = AppDatabase.getDatabase(this@DownloadService)
                            // Status 2 is the value this service writes for paused rows. The
                            // cancelled job's own CancellationException handler writes the same
                            // value.
                            db.downloadDao().updateStatus(downloadId, 2, 0L)
                        }
                    }
                }
                ACTION_RESUME_DOWNLOAD -> {
                    val downloadId = it.getLongExtra("download_id", -1)
                    if (downloadId != -1L) {
                        // Re-start background download coroutine job
                        startForeground(NOTIFICATION_ID, createNotification("Resuming...", 0, null))
                        // The row keeps its stored filePath, so executeDownload measures what is
                        // already there and sends a Range request for the rest. startDownloadJob
                        // may still refuse the row and write it back as status 0 if the limit is
                        // reached.
                        startDownloadJob(downloadId)
                    }
                }
                // Cancel stops the job the same way pause does, then removes the partial file,
                // whether it is a content URI or a plain path, and deletes the row. A failed file
                // deletion is swallowed, and the row is deleted anyway.
                ACTION_CANCEL_DOWNLOAD -> {
                    val downloadId = it.getLongExtra("download_id", -1)
                    if (downloadId != -1L) {
                        activeJobs[downloadId]?.cancel()
                        activeJobs.remove(downloadId)
                        downloadSpeeds.remove(downloadId)
                        notificationManager?.cancel((downloadId % 10000 + 1000).toInt())
                        scope.launch {
                            val db = AppDatabase.getDatabase(this@DownloadService)
                            val download = db.downloadDao().getDownloadById(downloadId)
                            download?.let {
                                if (it.filePath.isNotEmpty()) {
                                    try {
                                        if (it.filePath.startsWith("content://")) {
                                            val uri = android.net.Uri.parse(it.filePath)
                                            androidx.documentfile.provider.DocumentFile.fromSingleUri(this@DownloadService, uri)?.delete()
                                        } else {
                                            val file = File(it.filePath)
                                            if (file.exists()) file.delete()
                                        }
                                    } catch (e: Exception) {
                                        // File delete failure ignored
                                    }
                                }
                                db.downloadDao().delete(it)
                            }
                        }
                    }
                }
            }
        }
        return START_NOT_STICKY
    }

    // Synchronized so that the limit check and the registration below happen as one step
    @Synchronized
    fun startDownloadJob(downloadId: Long) {
        // The limit is reread on each call, so a changed concurrent_downloads preference applies
        // from the next admission without restarting the service.
        val prefs = getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
        val maxConcurrent = prefs.getInt("concurrent_downloads", Constants.CONCURRENT_DOUBLE)

        // With a limit of 2 and two entries in activeJobs, a third id is written back as status 0.
        // checkAndTriggerNextPendingDownload picks it up later, when a job finishes.
        if (activeJobs.size >= maxConcurrent) {
            // Place it back in PENDING so that it waits for a free slot
            scope.launch {
                val db = AppDatabase.getDatabase(this@DownloadService)
                db.downloadDao().updateStatus(downloadId, 0, 0L)
            }
            return
        }

        // Acquiring only when the lock is not held keeps a single hold, so the one release in the
        // finally block or onDestroy frees it. The timeout caps the hold at ten minutes. The
        // keep-alive setting turns the lock off.
        if (prefs.getBoolean("wakelock_keep_alive", true) && !wakeLock.isHeld) {
            wakeLock.acquire(10 * 60 * 1000L) // 10 minutes max
        }

        // executeDownload removes this entry again in its finally block, just before it calls
        // checkAndTriggerNextPendingDownload.
        val job = scope.launch {
            executeDownload(downloadId)
        }
        activeJobs[downloadId] = job
    }

    /**
     * Runs one row to an end state. It reads the row, marks it 1, measures any partial file, opens
     * a stream with OkHttp or falls back to HttpURLConnection, then chooses and saves the target
     * path. It copies bytes while tracking speed and progress and finally records completion as 3.
     * Cancellation raised at a suspension point writes 2. Any other exception writes 4 and posts
     * an error notification.
     */
    private suspend fun executeDownload(downloadId: Long) {
        val db = AppDatabase.getDatabase(this@DownloadService)
        // Declared outside the try so the catch and finally blocks can reach them. downloadTitle
        // stays "Download" if the failure comes before the row is read.
        var downloadTitle = "Download"
        var connection: java.net.HttpURLConnection? = null
        var inputStream: java.io.InputStream? = null
        var okHttpResponse: okhttp3.Response? = null
        var outputStream: java.io.OutputStream? = null

        try {
            // A missing row ends the call at once. The finally block still runs, removes the job
            // entry and frees the slot.
            val download = db.downloadDao().getDownloadById(downloadId) ?: return
            downloadTitle = download.title

            db.downloadDao().updateStatus(downloadId, 1, 0L)

            // Check existing file size to support continuation; an SD card target is a document
            var existingLength = 0L
            // A content URI is measured through DocumentFile and a plain path through File. An
            // empty path, as on a freshly inserted row, leaves existingLength at 0.
            if (download.filePath.startsWith("content://")) {
                val document = androidx.documentfile.provider.DocumentFile.fromSingleUri(this, android.net.Uri.parse(download.filePath))
                if (document != null && document.exists()) existingLength = document.length()
            } else if (download.filePath.isNotEmpty()) {
                val existingFile = File(download.filePath)
                if (existingFile.exists()) existingLength = existingFile.length()
            }
            
            val hasExistingFile = existingLength > 0
            // Starts at the partial length. It is reset to 0 later when the server does not answer
            // 206 or a new target file is chosen.
            var downloadedBytes = existingLength

            var totalBytes = 0L
            var isResuming = false
            var usedOkHttp = false

            val prefs = getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
            val isWarpEnabled = prefs.getBoolean("warp_unblock_enabled", false)

            // The cookie and referer found here are sent on both the OkHttp and the fallback
            // request. If the WebView cookie store cannot be reached, only the Cookie header is
            // dropped.
            val cookieManager = try {
                android.webkit.CookieManager.getInstance()
            } catch (e: Exception) {
                null
            }
            
            val sessionCookie = try {
                cookieManager?.getCookie(download.url)
            } catch (e: Exception) {
                null
            }

            val referer = try {
                val uri = android.net.Uri.parse(download.url)
                if (uri.scheme != null && uri.host != null) "${uri.scheme}://${uri.host}/" else ""
            } catch (e: Exception) {
                ""
            }

            // Try OkHttp first, through the WARP unblock client when enabled
            try {
                // The warp_unblock_enabled preference selects which DohHttpClient client sends the
                // request.
                val httpClient = if (isWarpEnabled) {
                    DohHttpClient.getInstance().unblockClient
                } else {
                    DohHttpClient.getInstance().directClient
                }
                
                val requestBuilder = okhttp3.Request.Builder()
                    .url(download.url)
                    .header("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36")
                    .header("Accept", "*/*")

                if (!sessionCookie.isNullOrEmpty()) {
                    requestBuilder.header("Cookie", sessionCookie)
                }
                
                if (referer.isNotEmpty()) {
                    requestBuilder.header("Referer", referer)
                }
                
                // Asks only for the bytes after those already on disk. For a 4000000-byte partial
                // file the header reads bytes=4000000-.
                if (hasExistingFile && downloadedBytes > 0) {
                    requestBuilder.header("Range", "bytes=${downloadedBytes}-")
                }

                // Kept even when unsuccessful so that it is closed below
                okHttpResponse = httpClient.newCall(requestBuilder.build()).execute()
                // A 206 body holds only the remainder, so its length is added to the partial size:
                // 4000000 on disk plus a 6000000-byte body gives a total of 10000000. An unknown
                // length stays -1. A response outside this test leaves usedOkHttp false, so the
                // request is sent again below over HttpURLConnection.
                if (okHttpResponse.isSuccessful || okHttpResponse.code == 206) {
                    usedOkHttp = true
                    isResuming = okHttpResponse.code == 206
                    val body = okHttpResponse.body
                    totalBytes = body?.contentLength() ?: -1L
                    if (isResuming && totalBytes > 0) {
                        totalBytes += downloadedBytes
                    }
                    inputStream = body?.byteStream()
                }
            } catch (e: Exception) {
                // Any failure on the OkHttp path, including connection errors, falls through to
                // the direct connection instead of failing the download.
                usedOkHttp = false
            }

            // Direct connection fallback
            if (!usedOkHttp) {
                val url = URL(download.url)
                connection = url.openConnection() as java.net.HttpURLConnection
                connection.requestMethod = "GET"
                // The fallback sends the same headers, uses 20-second connect and read timeouts
                // and follows redirects.
                connection.connectTimeout = 20000
                connection.readTimeout = 20000
                connection.instanceFollowRedirects = true
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36")
                connection.setRequestProperty("Accept", "*/*")
                
                if (!sessionCookie.isNullOrEmpty()) {
                    connection.setRequestProperty("Cookie", sessionCookie)
                }
                
                if (referer.isNotEmpty()) {
                    connection.setRequestProperty("Referer", referer)
                }
                
                if (hasExistingFile && downloadedBytes > 0) {
                    connection.setRequestProperty("Range", "bytes=${downloadedBytes}-")
                }

                val responseCode = connection.responseCode
                isResuming = responseCode == 206
                
                // Only 200 or 206 is accepted here. Any other code throws, and the outer handler
                // records it as status 4 with text such as "HTTP Error: 404" in the error
                // notification.
                if (responseCode == 200 || isResuming) {
                    totalBytes = if (isResuming && connection.contentLengthLong > 0) {
                        // The size is computed the same way as on the OkHttp path: the remaining
                        // length plus the bytes already on disk. A length of -1 is left as is.
                        connection.contentLengthLong + downloadedBytes
                    } else {
                        connection.contentLengthLong
                    }
                    inputStream = connection.inputStream
                } else {
                    throw Exception("HTTP Error: $responseCode")
                }
            }

            // Target file configuration
            var finalFilePath = download.filePath

            // A new target is chosen when the row has no path yet or the stored file is absent or
            // empty. In that case nothing is appended and counting restarts at 0.
            if (finalFilePath.isEmpty() || !hasExistingFile) {
                val fileName = getFileNameFromUrl(download.url, download.format)
                finalFilePath = resolveTargetFilePath(fileName, download.storageSlot)
                downloadedBytes = 0L
            }
            // A 200 answer to a Range request rewrites the partial file from byte zero
            if (!isResuming) downloadedBytes = 0L

            // Update DB with filePath, fileSize
            val updateFileTotalBytes = if (totalBytes > 0) totalBytes else download.fileSize
            // The chosen path is saved before any byte is written, so a pause or crash during the
            // copy leaves a row whose partial file a later resume can measure. When the total is
            // unknown, the row's previous fileSize is kept.
            db.downloadDao().update(
                download.copy(
                    filePath = finalFilePath,
                    fileSize = updateFileTotalBytes
                )
            )

            // Append mode is used only when the server sent a partial body and a partial file
            // exists. A 200 answer opens the target for writing from the start.
            outputStream = openOutputStreamForSlot(finalFilePath, isResuming && hasExistingFile, download.storageSlot)

            // Reads 16 KiB at a time. lastDbUpdateTime starts at 0, so the first chunk always
            // triggers a database and notification update.
            val buffer = ByteArray(16384)
            var bytesRead = 0
            var lastSpeedCalcTime = System.currentTimeMillis()
            var lastSpeedCalcBytes = downloadedBytes
            var lastDbUpdateTime = 0L
            val dbUpdateThrottleIntervalMs = 500L
            var progress = 0
            var currentSpeedBytesPerSec = 0L
            var currentSpeedStr: String? = null
            
            // When the server gave no length, the row's stored fileSize serves as the expected
            // size. If that is also 0, progress stays at 0 and the finished-write check never
            // fires.
            var finalTotalBytes = totalBytes
            if (finalTotalBytes <= 0) {
                finalTotalBytes = download.fileSize
            }

            // isActive is checked before each blocking read, so a pause or cancel stops the copy
            // once the current read returns. A null stream counts as end of data.
            while (coroutineContext.isActive && (inputStream?.read(buffer) ?: -1).also { bytesRead = it } != -1) {
                outputStream!!.write(buffer, 0, bytesRead)
                downloadedBytes += bytesRead.toLong()
                
                val currentTime = System.currentTimeMillis()

                // Speed calculation (every 500ms elapsed)
                if (currentTime - lastSpeedCalcTime >= 500) {
                    // Bytes per second over the elapsed window. For example, 1048576 bytes in 512
                    // ms gives 2048000 B/s, which formatSpeed shows as "2.0 MB/s".
                    val timeDeltaMs = currentTime - lastSpeedCalcTime
                    val bytesDelta = downloadedBytes - lastSpeedCalcBytes
                    currentSpeedBytesPerSec = if (timeDeltaMs > 0) {
                        (bytesDelta * 1000L) / timeDeltaMs
                    } else 0L
                    
                    lastSpeedCalcTime = currentTime
                    lastSpeedCalcBytes = downloadedBytes
                    
                    downloadSpeeds[downloadId] = formatSpeed(currentSpeedBytesPerSec)
                }

                // Reaching the expected size forces an update even inside the 500 ms throttle, so
                // the row and the notification show the final count before the completion step.
                val isFinishedWrite = finalTotalBytes > 0 && downloadedBytes >= finalTotalBytes
                val updateInterval = currentTime - lastDbUpdateTime

                if (updateInterval >= dbUpdateThrottleIntervalMs || isFinishedWrite) {
                    // Integer percent clamped to 0..100. 2500000 of 10000000 bytes gives 25, and a
                    // body longer than expected still shows 100.
                    progress = if (finalTotalBytes > 0) {
                        ((downloadedBytes * 100) / finalTotalBytes).toInt().coerceIn(0, 100)
                    } else 0
                    
                    // Taken from the shared map, so it is null until the first 500 ms window
                    // closes. At 0 percent that keeps the notification's progress bar
                    // indeterminate.
                    currentSpeedStr = downloadSpeeds[downloadId]
                    
                    val currentSizeForDb = if (finalTotalBytes > 0) finalTotalBytes else download.fileSize
                    db.downloadDao().updateProgress(
                        downloadId,
                        1,
                        downloadedBytes,
                        currentSizeForDb
                    )
                    lastDbUpdateTime = currentTime
                    updateNotification(downloadId, download.title, progress, currentSpeedStr)
                }
            }

            // Flushed on both the finished and the cancelled path. A cancelled job then returns
            // without writing a status, because the pause or cancel branch has already handled the
            // row.
            outputStream!!.flush()
            
            downloadSpeeds.remove(downloadId)

            // Now check if it was completely downloaded or paused
            if (!coroutineContext.isActive) return

            // When the size was never known, the downloaded count also serves as the expected
            // size, so the completed row shows equal counts.
            val finalDownloadedAmount = downloadedBytes
            val finalExpectedAmount = if (finalTotalBytes > 0) finalTotalBytes else finalDownloadedAmount

            // Complete download
            db.downloadDao().updateStatus(downloadId, 3, System.currentTimeMillis())
            // Both writes target the same row: first status 3 with the completion time, then the
            // final byte counts.
            db.downloadDao().updateProgress(downloadId, 3, finalDownloadedAmount, finalExpectedAmount)
            
            showCompletionNotification(download.title)

        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so this handler must come before the
            // general one, or a pause would be recorded as a failure. The write runs under
            // NonCancellable because the job is already cancelled and a plain suspending call
            // would throw again.
            downloadSpeeds.remove(downloadId)
            withContext(NonCancellable) {
                db.downloadDao().updateStatus(downloadId, 2, 0L)
            }
        } catch (e: Exception) {
            // Any other failure, from an HTTP error code to a stream or storage error, marks the
            // row 4 with a failure time and posts an error notification. The partial file is left
            // in place.
            e.printStackTrace()
            downloadSpeeds.remove(downloadId)
            withContext(NonCancellable) {
                db.downloadDao().updateStatus(downloadId, 4, System.currentTimeMillis())
            }
            showErrorNotification(downloadTitle, e.message ?: "Network error")
        } finally {
            // Runs on every exit, including the early return for a missing row and the cancelled
            // path. Each close is wrapped separately, so one failing close does not skip the
            // others.
            downloadSpeeds.remove(downloadId)
            notificationManager?.cancel((downloadId % 10000 + 1000).toInt())
            try {
                okHttpResponse?.close()
            } catch (e: Exception) {
                // Ignored close error
            }
            try {
                outputStream?.close()
            } catch (e: Exception) {
                // Ignored close error
            }
            try {
                inputStream?.close()
            } catch (e: Exception) {
                // Ignored close error
            }
            try {
                connection?.disconnect()
            } catch (e: Exception) {
                // Ignored close error
            }
            // Removing the entry first makes this job's slot visible to the size check in
            // checkAndTriggerNextPendingDownload.
            activeJobs.remove(downloadId)
            
            checkAndTriggerNextPendingDownload()
        }
    }

    /**
     * Launches on the service scope rather than in the finishing job, so it still runs when that
     * job was cancelled. It starts the first row the DAO returns for status 0. With none left and
     * no registered jobs, it releases the wake lock, removes the foreground notification and stops
     * the service.
     */
    private fun checkAndTriggerNextPendingDownload() {
        val prefs = getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
        val maxConcurrent = prefs.getInt("concurrent_downloads", Constants.CONCURRENT_DOUBLE)
        if (activeJobs.size < maxConcurrent) {
            scope.launch {
                val db = AppDatabase.getDatabase(this@DownloadService)
                val pendingDownloads = db.downloadDao().getDownloadsByStatus(0)
                val nextPending = pendingDownloads.firstOrNull()
                if (nextPending != null) {
                    startDownloadJob(nextPending.id)
                } else if (activeJobs.isEmpty()) {
                    // The wake lock is released and the service stopped only once no registered
                    // job remains and none is pending.
                    if (wakeLock.isHeld) wakeLock.release()
                    stopForeground(true)
                    stopSelf()
                }
            }
        }
    }

    private fun resolveTargetFilePath(fileName: String, storageSlot: String): String {
        return if (storageSlot == "sd_card") {
            val prefs = getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
            val sdCardUriStr = prefs.getString("sd_card_uri", "") ?: ""
            if (sdCardUriStr.isNotEmpty()) {
                val sdCardTreeUri = android.net.Uri.parse(sdCardUriStr)
                val docFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(this, sdCardTreeUri)
                if (docFile != null && docFile.canWrite()) {
                    val mimeType = "video/*"
                    val createdFile = docFile.createFile(mimeType, fileName)
                    if (createdFile != null) {
                        return createdFile.uri.toString()
                    }
                }
            }
            val absoluteDir = getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) ?: filesDir
            File(absoluteDir, fileName).absolutePath
        } else {
            val downloadDirAbsolute = getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) ?: filesDir
            val downloadDirObj = File(downloadDirAbsolute, "ObdaRen")
            if (!downloadDirObj.exists()) downloadDirObj.mkdirs()
            File(downloadDirObj, fileName).absolutePath
        }
    }

    private fun openOutputStreamForSlot(targetPath: String, append: Boolean, storageSlot: String): java.io.OutputStream {
        return if (targetPath.startsWith("content://")) {
            val targetUri = android.net.Uri.parse(targetPath)
            // "wa" asks the provider to append. A null stream becomes an exception, which
            // executeDownload records as status 4.
            contentResolver.openOutputStream(targetUri, if (append) "wa" else "w") ?: throw Exception("Failed to open SAF stream")
        } else {
            java.io.FileOutputStream(File(targetPath), append)
        }
    }

    /**
     * Takes the URL's last path segment without its extension and turns every character outside
     * letters, digits, dot, underscore and hyphen into an underscore. It cuts the result to 30
     * characters, then adds a millisecond timestamp and an extension. A segment clip-01.webm with
     * format "MKV" gives clip-01_<millis>.mkv. An unlisted format falls back to mp4, a segment
     * without a dot is kept whole, and a URL with no path segment gets media_<millis> as its base.
     */
    private fun getFileNameFromUrl(url: String, format: String): String {
        val safeFormat = when (format.lowercase()) {
            "mp4", "mkv", "webm", "mp3", "m4a" -> format.lowercase()
            else -> "mp4"
        }
        val uri = android.net.Uri.parse(url)
        val lastSegment = uri.lastPathSegment ?: ("media_" + System.currentTimeMillis())
        val baseName = lastSegment.substringBeforeLast(".", lastSegment)
        val cleanName = baseName.replace(Regex("[^a-zA-Z0-9._-]"), "_")
            .take(30)
        return "${cleanName}_${System.currentTimeMillis()}.$safeFormat"
    }

    /**
     * Returns the URL host, or "web" when java.net.URL cannot parse the string, for example when
     * it has no scheme.
     */
    private fun extractDomain(url: String): String {
        return try {
            URL(url).host
        } catch (e: Exception) {
            "web"
        }
    }

    /**
     * IMPORTANCE_LOW with sound and vibration turned off keeps frequent progress updates silent.
     * Channels exist only on Android O and later, which is also the only place notificationManager
     * gets assigned.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Downmate Downloads",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Download progress notifications"
                enableVibration(false)
                setSound(null, null)
            }
            notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Builds the ongoing progress notification used both for startForeground and for per-row
     * updates. Tapping it opens MainActivity in a fresh task. FLAG_IMMUTABLE meets the mutability
     * flag that Android 12 and later require. The bar is indeterminate only at 0 percent with null
     * speed text, as for the "Starting download..." and "Resuming..." notifications.
     */
    private fun createNotification(
        title: String,
        progress: Int,
        speedText: String?
    ): Notification {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val contentText = if (!speedText.isNullOrEmpty()) {
            "Downloading... $progress% \u2022 $speedText"
        } else {
            "Downloading... $progress%"
        }

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_download)
            .setProgress(100, progress, progress == 0 && speedText == null)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    private fun updateNotification(downloadId: Long, title: String, progress: Int, speedText: String?) {
        val notification = createNotification(title, progress, speedText)
        val dynamicNotifId = (downloadId % 10000 + 1000).toInt()
        notificationManager?.notify(dynamicNotifId, notification)
    }

    private fun showCompletionNotification(title: String) {
        val prefs = getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
        // The completion_alert preference, on by default, turns off only this notification. The
        // row is still marked complete.
        if (!prefs.getBoolean("completion_alert", true)) return
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Download Complete")
            .setContentText(title)
            .setSmallIcon(R.drawable.ic_download)
            .setAutoCancel(true)
            .build()
        // Ids fall in 2000..11999 and come from the clock, so successive completions usually get
        // new ids instead of replacing each other. Error notifications use the same scheme shifted
        // to 3000.
        val uniqueNotifId = System.currentTimeMillis() % 10000
        notificationManager?.notify(uniqueNotifId.toInt() + 2000, notification)
    }

    private fun showErrorNotification(title: String?, error: String) {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Download Failed")
            .setContentText("$title: $error")
            .setSmallIcon(R.drawable.ic_download)
            .setAutoCancel(true)
            .build()
        val uniqueNotifId = System.currentTimeMillis() % 10000
        notificationManager?.notify(uniqueNotifId.toInt() + 3000, notification)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Clears every speed entry and cancels all coroutines through the supervisor. Jobs cancelled
     * this way still run their finally blocks and close their streams.
     */
    override fun onDestroy() {
        super.onDestroy()
        downloadSpeeds.clear()
        supervisorJob.cancel()
        if (wakeLock.isHeld) wakeLock.release()
    }
}
