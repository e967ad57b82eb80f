package com.obdaren

import android.os.Looper
import com.obdaren.network.DohHttpClient
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric makes a new Application per test but keeps statics: AndroidViewModelFactory's first
 * Application and the app's Room and DoH singletons are dropped, so each test gets its own.
 */
fun freshProcessState() {
    // Each pair is a class and the private static field to null by reflection; a renamed field
    // makes getDeclaredField throw.
    listOf(
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java to "sInstance",
        com.obdaren.data.AppDatabase::class.java to "instance",
        DohHttpClient::class.java to "instance"
    ).forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
}

/** Polls until cond holds, running the main looper in between. */
fun waitUntil(timeoutMs: Long = 15_000, cond: () -> Boolean) {
    // Past the deadline, check throws IllegalStateException and fails the test with the timeout in
    // its message.
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        // Work posted to the main thread by background jobs runs only when the looper is idled, so
        // conditions that depend on it can come true.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // One more idle after the condition holds, so callbacks posted alongside the change have also
    // run.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The stand-in of stubs/ (update server, mirror, relay, DoH), one process for the test JVM. */
object StandIn {
    private val dir = File("target/standin")
    val www = File(dir, "www")
    private val hosts = File(dir, "hosts")
    private var process: Process? = null

    @Synchronized
    fun start() {
        // A running process is reused; a dead one is started again.
        if (process?.isAlive == true) return
        dir.mkdirs()
        // Copied fresh, so files a test writes under www do not touch stubs/.
        File("stubs/www").copyRecursively(www, overwrite = true)
        hosts.writeText(File("stubs/hosts").readText())
        // Needs python3 on the PATH. Output and errors go to the log file that the check below
        // prints.
        process = ProcessBuilder("python3", "stubs/standin.py", "--root", www.path, "--hosts", hosts.path)
            .redirectErrorStream(true).redirectOutput(File(dir, "log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        // Done when the process has died or something accepts on local port 443, whichever comes
        // first.
        waitUntil { process?.isAlive == false || runCatching { Socket("127.0.0.1", 443).close() }.isSuccess }
        // A process that died while starting fails here with its log.
        check(process!!.isAlive) { "stand-in did not start: " + File(dir, "log").readText() }
    }

    /** Rewrites the DoH answers (stubs/hosts plus the given lines) and drops the app's DNS cache. */
    fun setHosts(vararg extra: String) {
        start()
        // Appends the given lines to the base file, one per line, so this can only add answers.
        hosts.writeText(File("stubs/hosts").readText() + extra.joinToString("") { "$it\n" })
        // The next DohHttpClient use builds a new instance, which gives up the old client's cached
        // lookups.
        DohHttpClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    fun serve(hostAndPath: String, text: String) {
        start()
        File(www, hostAndPath).apply { parentFile.mkdirs() }.writeText(text)
    }
}

/**
 * A local HTTP media server. It answers Range requests with 206, can fail the first requests with
 * 503, and can stall after the first chunk until released.
 */
class MediaServer(val body: ByteArray, private val failures: Int = 0, stall: Boolean = false) : AutoCloseable {
    /**
     * Range headers in the order they arrived; requests without one are not recorded.
     */
    val ranges = CopyOnWriteArrayList<String>()
    val requests = AtomicInteger()
    /**
     * A latch of 0 makes await return at once, so only a stalling server holds its responses.
     */
    val release = CountDownLatch(if (stall) 1 else 0)
    /**
     * Port 0 takes a free port; url reads the real one.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url get() = "http://127.0.0.1:${server.address.port}/media/clip.mp4"

    init {
        server.createContext("/") { exchange ->
            val n = requests.incrementAndGet()
            val range = exchange.requestHeaders.getFirst("Range")
            range?.let { ranges.add(it) }
            // Requests 1 to failures get 503 with no body (length -1); later ones are served.
            if (n <= failures) {
                exchange.sendResponseHeaders(503, -1)
                exchange.close()
                return@createContext
            }
            // Takes the start offset of an open range: bytes=40000- gives 40000, and no header
            // gives 0.
            val start = range?.removePrefix("bytes=")?.substringBefore('-')?.toInt() ?: 0
            exchange.responseHeaders.add("Content-Type", "video/mp4")
            if (start > 0) exchange.responseHeaders.add("Content-Range", "bytes $start-${body.size - 1}/${body.size}")
            // For the 96 KiB test body (98304 bytes) and start 40000 this sends 206, Content-Range
            // bytes 40000-98303/98304, and length 58304.
            exchange.sendResponseHeaders(if (start > 0) 206 else 200, (body.size - start).toLong())
            // Errors from a client that disconnects or stops mid-body are swallowed, so the
            // exchange is still closed.
            runCatching {
                exchange.responseBody.use { out ->
                    val first = minOf(body.size - start, 16_384)
                    out.write(body, start, first)
                    out.flush()
                    release.await()
                    out.write(body, start + first, body.size - start - first)
                }
            }
            exchange.close()
        }
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.start()
    }

    override fun close() {
        // Stalled handlers are released first, so stop does not wait on threads blocked in await.
        release.countDown()
        server.stop(0)
    }
}
