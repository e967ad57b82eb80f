/*
 * Robolectric tests of the network path. DohHttpClient's unblock client resolves names through
 * DoH, and DpiBypassSocketFactory splits the TLS ClientHello across two writes. A failed GET is
 * retried through a relay, while a failed POST is not. A DownloadService download with WARP on
 * also goes through this client. StandIn.setHosts sets which addresses DoH returns, and
 * StandIn.serve and StandIn.www supply the files that are served.
 */
package com.obdaren.network

import com.obdaren.freshProcessState
import android.content.Context
import com.obdaren.MediaServer
import com.obdaren.StandIn
import com.obdaren.data.AppDatabase
import com.obdaren.service.DownloadService
import com.obdaren.ui.home.HomeViewModel
import com.obdaren.waitUntil
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J21: DoH, the ClientHello split, the relay, the page fetch and the download over WARP. */
@RunWith(RobolectricTestRunner::class)
class DohHttpClientTest {

    @Test
    fun pageSourceIsFetchedThroughDoh() {
        StandIn.setHosts()
        StandIn.serve("updates.example/page.html", "<html>stand-in page</html>")
        // HomeViewModel must fetch the page through this path and return its body unchanged.
        val page = runBlocking { HomeViewModel().fetchPageSource("https://updates.example/page.html") }
        assertEquals("<html>stand-in page</html>", page)

        val dns = DohHttpClient.getInstance().unblockClient.dns
        // The unblock client's DNS answers from the DoH hosts set above, resolving the host to the
        // loopback address.
        assertEquals(listOf(InetAddress.getByName("127.0.0.1")), dns.lookup("updates.example"))
        // "localhost" is not in the DoH hosts file: system DNS answers it.
        assertTrue(dns.lookup("localhost").all { it.isLoopbackAddress })
    }

    @Test
    fun clientHelloLeavesInTwoWrites() {
        StandIn.setHosts()
        val raw = DpiBypassSocketFactory().createSocket()
        raw.connect(InetSocketAddress("127.0.0.1", 443), 5_000)
        // The raw socket from DpiBypassSocketFactory is wrapped by the default SSL factory with
        // autoClose true, so closing tls also closes raw.
        val tls = (SSLSocketFactory.getDefault() as SSLSocketFactory).createSocket(raw, "updates.example", 443, true) as SSLSocket
        tls.use {
            val stream = raw.getOutputStream() as DpiBypassOutputStream
            // The raw socket's output stream is the bypass stream, which records whether it has
            // split a handshake; the flag is false before any TLS bytes are written.
            assertEquals(false, stream.handshakeFragmented)
            // The handshake writes the ClientHello through that stream, and the split sets the
            // flag.
            it.startHandshake()
            assertTrue(stream.handshakeFragmented)
            // A plain HTTP request over the finished TLS session shows that the split handshake
            // still completes and the server replies normally.
            it.outputStream.write("GET /version.txt HTTP/1.1\r\nHost: updates.example\r\nConnection: close\r\n\r\n".toByteArray())
            val reply = it.inputStream.readBytes().decodeToString()
            // The reply is passed as the assertion message, so a failure prints what came back.
            assertTrue(reply, reply.startsWith("HTTP/1.1 200") && reply.contains("\r\n\r\n1.0."))
        }
    }

    @Test
    fun failedGetGoesThroughTheRelay() {
        MediaServer("relayed body".toByteArray()).use { server ->
            // DoH sends "localhost" to an address nothing listens on; the relay reaches it by system DNS.
            StandIn.setHosts("127.0.0.2 localhost")
            // The URL names localhost instead of the loopback address, so the direct attempt is
            // sent to the address DoH returns.
            val url = server.url.replace("127.0.0.1", "localhost")
            val client = DohHttpClient.getInstance()
            // The direct attempt fails, and the relay delivers the body; exactly one request
            // reaches the server.
            assertEquals("relayed body", runBlocking { client.executeRequest(url) })
            assertEquals(1, server.requests.get())

            val post = Request.Builder().url(url).post("x".toRequestBody()).build()
            // A POST that fails directly is not relayed: it throws, and the server count stays at
            // one.
            assertThrows(IOException::class.java) { client.unblockClient.newCall(post).execute() }
            assertEquals(1, server.requests.get())
        }
    }

    @Test
    fun warpDownloadUsesTheUnblockClient() {
        // Resets process state before the service and the database are used.
        freshProcessState()
        StandIn.setHosts()
        // 300 000 bytes of a repeating pattern, so a truncated or reordered file fails the byte
        // comparison below.
        val bytes = ByteArray(300_000) { (it * 31 % 251).toByte() }
        File(StandIn.www, "media.example/warp.mp4").apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        val app = RuntimeEnvironment.getApplication()
        // WARP unblocking is switched on in the prefs before the service starts.
        app.getSharedPreferences("downmate_prefs", Context.MODE_PRIVATE).edit().putBoolean("warp_unblock_enabled", true).commit()

        DownloadService.startDownload(app, "https://media.example/warp.mp4", "Warp clip", "720p", "video")
        // startDownload only sends the start intent; the service is built from that recorded
        // intent, and startCommand delivers it by hand.
        val service = Robolectric.buildService(DownloadService::class.java, shadowOf(app).nextStartedService).create()
        service.startCommand(0, 1)
        val dao = AppDatabase.getDatabase(app).downloadDao()
        // Waits until a row reaches status 3 or 4, then requires status 3, with a file matching
        // the served bytes and size exactly.
        waitUntil { runBlocking { dao.getDownloadsByStatus(3) + dao.getDownloadsByStatus(4) }.isNotEmpty() }
        val row = runBlocking { dao.getDownloadsByStatus(3) }.single()
        assertArrayEquals(bytes, File(row.filePath).readBytes())
        assertEquals(bytes.size.toLong(), row.downloadedSize)
        service.destroy()
    }
}
