/*
 * Runs DownloadService on Robolectric with local HTTP servers. The service's static helpers send
 * intents, and deliver() passes each one to a single service instance. Progress is read by polling
 * the database rows through the all-downloads Flow. Notifications, the wake lock, the foreground
 * notice and whether the service stopped itself are read from Robolectric's shadows. The Trickle
 * and MediaServer servers control when bytes arrive, so a test can pause, cancel or queue a
 * download mid-transfer. Every server is closed after the service is destroyed.
 */
package com.obdaren.downloads

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Environment
import com.obdaren.MediaServer
import com.obdaren.data.AppDatabase
import com.obdaren.data.DownloadEntity
import com.obdaren.service.DownloadService
import com.obdaren.waitUntil
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowPowerManager

/** J10: DownloadService driven by the intents DownloadService.startDownload/pause/resume/cancel send. */
@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the app reads its download settings from.
     */
    private val prefs get() = app.getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE)
    /**
     * 98304 bytes of a repeating byte pattern, so a chunk written at the wrong offset fails
     * assertArrayEquals.
     */
    private val body = ByteArray(96 * 1024) { (it * 31 % 251).toByte() }
    private val servers = mutableListOf<AutoCloseable>()
    private lateinit var controller: ServiceController<DownloadService>
    /**
     * Each delivery gets a new start id, as Android gives each start command.
     */
    private var startId = 0

    @Before
    fun setUp() {
        clearDownloads()
        // Only created; start commands reach it through deliver().
        controller = Robolectric.buildService(DownloadService::class.java).create()
    }

    @After
    fun tearDown() {
        // Destroyed first, so jobs freed by the closing servers find the service's scope cancelled.
        controller.destroy()
        servers.forEach { it.close() }
    }

    /** Hands the intent the app just sent to the one service instance, as Android would. */
    private fun deliver() {
        // Robolectric records the started service intent without running it; this takes the next
        // recorded one and calls onStartCommand. A helper call without deliver() does nothing.
        controller.get().onStartCommand(shadowOf(app).nextStartedService, 0, ++startId)
    }

    private fun start(url: String, title: String) {
        DownloadService.startDownload(app, url, title, "720p", "mp4")
        deliver()
    }

    /**
     * The Flow's current list, read once on the test thread.
     */
    private fun rows() = runBlocking { AppDatabase.getDatabase(app).downloadDao().getAllDownloads().first() }

    private fun waitRow(title: String, cond: (DownloadEntity) -> Boolean): DownloadEntity {
        waitUntil { rows().any { it.title == title && cond(it) } }
        // single fails if two rows share the title.
        return rows().single { it.title == title }
    }

    /**
     * Every posted notification as title, colon, text.
     */
    private fun notices() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }

    /**
     * Each server is added to the list tearDown closes.
     */
    private fun media(failures: Int = 0, stall: Boolean = false) = MediaServer(body, failures, stall).also { servers += it }

    @Test
    fun startWritesSlotFolderWithProgressSpeedAndCompletion() {
        val server = Trickle(body).also { servers += it }
        start(server.url, "clip")
        // Held after the second part: progress stored, speed measured and shown in the notification.
        val running = waitRow("clip") { it.downloadedSize >= body.size / 2 }
        assertEquals(listOf(1L, body.size.toLong()), listOf(running.status.toLong(), running.fileSize))
        // The separator appears once a measured speed is shown after the percentage.
        waitUntil { notices().any { it.contains(" • ") } }
        val speed = DownloadService.getFormattedSpeed(running.id)!!
        assertTrue(speed, speed.endsWith("B/s") && speed != "0 B/s")
        // The running notification ends with the same text getFormattedSpeed returns.
        assertTrue(notices().toString(), notices().any { it.startsWith("clip: Downloading... ") && it.endsWith("% • $speed") })
        val foreground = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("Starting download...", foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)

        // Releasing the last quarter lets the download complete.
        server.gate.countDown()
        val done = waitRow("clip") { it.status == 3 }
        // Internal storage writes to an ObdaRen folder in the app's external downloads directory.
        val folder = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ObdaRen")
        assertEquals(folder, File(done.filePath).parentFile)
        assertArrayEquals(body, File(done.filePath).readBytes())
        assertEquals(listOf(body.size.toLong(), body.size.toLong()), listOf(done.downloadedSize, done.fileSize))
        // The site name is the URL's host, here the local address.
        assertTrue(done.completedAt > 0 && done.storageSlot == "internal" && done.siteName == "127.0.0.1")
        waitUntil { shadowOf(controller.get()).isStoppedBySelf }
        assertTrue(notices().toString(), "Download Complete: clip" in notices())
        // Speed is cleared once the download ends, and the wake lock is let go.
        assertEquals(null, DownloadService.getFormattedSpeed(done.id))
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun pauseThenResumeAppendsThroughRangeRequest() {
        // The server sends 16384 bytes and then stalls, so the row is mid-download when paused.
        val server = media(stall = true)
        start(server.url, "clip")
        val id = waitRow("clip") { it.downloadedSize > 0 }.id
        DownloadService.pauseDownload(app, id)
        deliver()
        waitRow("clip") { it.status == 2 }
        // The paused job's blocked read returns; it stops at the next chunk and the service stops.
        server.release.countDown()
        waitUntil { shadowOf(controller.get()).isStoppedBySelf }
        val paused = rows().single()
        val partial = File(paused.filePath).length()
        assertEquals(2, paused.status)
        // A partial file strictly between empty and whole.
        assertTrue("$partial", partial in 1 until body.size)

        DownloadService.resumeDownload(app, id)
        deliver()
        val done = waitRow("clip") { it.status == 3 }
        // Only the resume carried a Range header, starting at the partial file's length; the first
        // request had none.
        assertEquals(listOf("bytes=$partial-"), server.ranges)
        // Resuming appends to the same file instead of starting a new one.
        assertEquals(paused.filePath, done.filePath)
        assertArrayEquals(body, File(done.filePath).readBytes())

        // A server that ignores the Range answers 200: the partial file is rewritten from zero.
        val whole = Trickle(body).also { servers += it; it.gate.countDown() }
        // The file is cut back to the partial length, and the row points at the new server as
        // paused, so the resume sends a Range that is ignored.
        File(done.filePath).writeBytes(body.copyOf(partial.toInt()))
        runBlocking { AppDatabase.getDatabase(app).downloadDao().update(done.copy(url = whole.url, status = 2)) }
        DownloadService.resumeDownload(app, id)
        deliver()
        val again = waitRow("clip") { it.status == 3 }
        // Both sizes equal the whole body, not partial plus body, because the 200 answer restarted
        // the file.
        assertEquals(body.size.toLong() to body.size.toLong(), again.downloadedSize to again.fileSize)
        assertArrayEquals(body, File(done.filePath).readBytes())
    }

    @Test
    fun cancelRemovesFileAndRow() {
        // A stalled server keeps the download running while it is cancelled.
        start(media(stall = true).url, "clip")
        val running = waitRow("clip") { it.downloadedSize > 0 }
        assertTrue(File(running.filePath).exists())
        DownloadService.cancelDownload(app, running.id)
        deliver()
        waitUntil { rows().isEmpty() }
        // Cancelling deletes the partial file as well as the row.
        assertFalse(File(running.filePath).exists())
    }

    @Test
    fun failedDownloadIsRetriedAndOkHttpFailureFallsBackToHttpUrlConnection() {
        // 503 to OkHttp and to the HttpURLConnection fallback: the row fails with a notification.
        val server = media(failures = 3)
        start(server.url, "clip")
        val failed = waitRow("clip") { it.status == 4 }
        assertEquals(2, server.requests.get())
        assertTrue(notices().toString(), "Download Failed: clip: HTTP Error: 503" in notices())

        // The retry (a tap on a failed row resumes it): OkHttp gets 503 again, the fallback gets the file.
        DownloadService.resumeDownload(app, failed.id)
        deliver()
        val done = waitRow("clip") { it.status == 3 }
        // The retry's OkHttp request is the 3rd (503) and its fallback the 4th, which gets the
        // file.
        assertEquals(4, server.requests.get())
        assertArrayEquals(body, File(done.filePath).readBytes())
    }

    @Test
    fun concurrencyLimitQueuesPendingDownloadsOldestFirst() {
        // Written with commit() so the service reads the limit before the first start.
        prefs.edit().putInt("concurrent_downloads", 1).commit()
        val a = media(stall = true)
        val b = media(stall = true)
        val c = media()
        start(a.url, "a")
        // a takes the only slot and stalls.
        waitRow("a") { it.status == 1 }
        start(b.url, "b")
        // b and c stay pending and have made no request yet.
        waitRow("b") { it.status == 0 }
        start(c.url, "c")
        waitRow("c") { it.status == 0 }
        assertEquals(0, b.requests.get() + c.requests.get())

        // a ends: the oldest pending row (b) takes the slot, c keeps waiting, the service keeps running.
        a.release.countDown()
        waitRow("a") { it.status == 3 }
        waitRow("b") { it.downloadedSize > 0 }
        // Statuses 3, 1 and 0 for a, b and c: completed, downloading, pending.
        assertEquals(listOf(3, 1, 0), listOf("a", "b", "c").map { t -> rows().single { it.title == t }.status })
        assertEquals(0, c.requests.get())
        // A pending row keeps the service running.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)

        b.release.countDown()
        waitUntil { rows().all { it.status == 3 } }
        // Once no row is pending or running, the service stops itself.
        waitUntil { shadowOf(controller.get()).isStoppedBySelf }
    }

    @Test
    fun completionAlertAndKeepAliveSettingsOff() {
        // Both settings off: no wake lock is taken and no completion notification is posted.
        prefs.edit().putBoolean("completion_alert", false).putBoolean("wakelock_keep_alive", false).commit()
        val server = media(stall = true)
        start(server.url, "clip")
        waitRow("clip") { it.downloadedSize > 0 }
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        server.release.countDown()
        waitRow("clip") { it.status == 3 }
        waitUntil { shadowOf(controller.get()).isStoppedBySelf }
        assertFalse(notices().toString(), notices().any { it.startsWith("Download Complete") })
    }
}

/**
 * Sends half the body, then a quarter after 600 ms (past the service's 500 ms speed window), then
 * holds the rest until [gate] opens, so a running download shows its measured speed.
 */
class Trickle(private val body: ByteArray) : AutoCloseable {
    /**
     * Holds the last quarter until opened; close also opens it.
     */
    val gate = CountDownLatch(1)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Port 0 takes a free port; the URL reads the real one.
     */
    val url get() = "http://127.0.0.1:${server.address.port}/media/clip.mp4"

    init {
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            runCatching {
                exchange.responseBody.use { out ->
                    val half = body.size / 2
                    out.write(body, 0, half)
                    out.flush()
                    // Longer than the 500 ms speed window, so a speed is measured between the two
                    // writes.
                    Thread.sleep(600)
                    out.write(body, half, half / 2)
                    out.flush()
                    gate.await()
                    out.write(body, half + half / 2, body.size - half - half / 2)
                }
            }
            exchange.close()
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    override fun close() {
        // Opens the gate before stopping, so a handler blocked on it can finish.
        gate.countDown()
        server.stop(0)
    }
}
