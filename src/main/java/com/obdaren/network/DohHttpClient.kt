package com.obdaren.network

import android.util.Patterns
import com.obdaren.utils.Constants
import java.net.InetAddress
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * DoH-based HTTP client.
 *
 * Resolves hostnames through public DoH servers (Cloudflare, Google, Quad9, AdGuard),
 * falling back to system DNS, fragments the TLS ClientHello and relays failed
 * GET requests through an edge relay.
 */
class DohHttpClient {

    /**
     * The system property obdaren.doh.endpoints (comma-separated DoH URLs), when present, replaces
     * the built-in list; each URL's own host is then sent as the Host header.
     */
    private val dohEndpoints = System.getProperty("obdaren.doh.endpoints")?.takeIf { it.isNotBlank() }
        ?.split(',')?.map { it.trim() }?.map { Pair(it, java.net.URI(it).host) } ?: listOf(
        Pair("https://1.1.1.1/dns-query", "cloudflare-dns.com"),
        Pair("https://1.0.0.1/dns-query", "cloudflare-dns.com"),
        Pair("https://8.8.8.8/dns-query", "dns.google"),
        Pair("https://8.8.4.4/dns-query", "dns.google"),
        Pair("https://9.9.9.9/dns-query", "dns.quad9.net"),
        Pair("https://149.112.112.112/dns-query", "dns.quad9.net"),
        Pair("https://94.140.14.14/dns-query", "dns.adguard.com"),
        Pair("https://94.140.15.15/dns-query", "dns.adguard.com")
    )

    // Bootstrap client used to resolve DNS (plain DNS system resolution)
    private val bootstrapClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    // DNS cache: hostname → resolved IPs
    private val dnsCache = ConcurrentHashMap<String, List<InetAddress>>()

    /**
     * The Unblock Client: uses the DoH resolver, the DPI bypass socket factory
     * and the relay interceptor.
     */
    val unblockClient: OkHttpClient = OkHttpClient.Builder()
        .dns(DohDns())
        .socketFactory(DpiBypassSocketFactory())
        .addInterceptor(UnblockRelayInterceptor())
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * The Direct Client: completely plain OkHttp client using standard Android DNS.
     */
    val directClient: OkHttpClient = OkHttpClient.Builder()
        .dns(Dns.SYSTEM)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    fun getClient(context: android.content.Context): OkHttpClient {
        val prefs = context.getSharedPreferences("downmate_prefs", android.content.Context.MODE_PRIVATE)
        val isEnabled = prefs.getBoolean("warp_unblock_enabled", false)
        return if (isEnabled) unblockClient else directClient
    }

    /**
     * Default client: the Unblock client.
     */
    fun getClient(): OkHttpClient = unblockClient

    /**
     * Execute an HTTP GET request and return the response body string.
     * Uses DoH DNS resolution under the hood.
     */
    suspend fun executeRequest(url: String): String = withContext(Dispatchers.IO) {
        val request = okhttp3.Request.Builder().url(url).build()
        unblockClient.newCall(request).execute().use { response ->
            response.body?.string() ?: throw Exception("Empty response")
        }
    }

    companion object {
        @Volatile
        private var instance: DohHttpClient? = null

        fun initialize(context: android.content.Context) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = DohHttpClient()
                    }
                }
            }
        }

        fun getInstance(): DohHttpClient {
            return instance ?: synchronized(this) {
                instance ?: DohHttpClient().also { instance = it }
            }
        }
    }

    private inner class DohDns : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            // Check cache first
            dnsCache[hostname]?.let { return it }

            // Direct IP bypass: if hostname is literally an IP, return immediately
            if (isIpAddress(hostname)) {
                return listOf(InetAddress.getByName(hostname))
            }

            // Try DoH resolution
            return try {
                val resolved = resolveViaDoH(hostname)
                if (resolved.isNotEmpty()) {
                    dnsCache[hostname] = resolved
                    resolved
                } else {
                    // Fallback: try plain system DNS
                    fallbackLookup(hostname)
                }
            } catch (e: Exception) {
                fallbackLookup(hostname)
            }
        }

        private fun fallbackLookup(hostname: String): List<InetAddress> {
            return try {
                val result = Dns.SYSTEM.lookup(hostname)
                dnsCache[hostname] = result
                result
            } catch (e: Exception) {
                throw UnknownHostException("DNS resolution completely failed for $hostname")
            }
        }

        private fun isIpAddress(host: String): Boolean {
            return host.matches(Regex("""^\d{1,3}\.\d{1,3}\.\d{1,3}\.\d{1,3}$"""))
        }

        /**
         * Resolve a hostname using DoH (DNS over HTTPS).
         * Tries each DoH endpoint until one succeeds.
         */
        private fun resolveViaDoH(hostname: String): List<InetAddress> {
            for ((endpoint, hostHeader) in dohEndpoints) {
                try {
                    val request = okhttp3.Request.Builder()
                        .url("$endpoint?name=$hostname&type=A")
                        .header("Host", hostHeader)
                        .header("Accept", "application/dns-json")
                        .build()

                    val response = bootstrapClient.newCall(request).execute()
                    if (response.isSuccessful) {
                        val body = response.body?.string() ?: continue
                        val ips = parseDohResponse(body)
                        if (ips.isNotEmpty()) return ips
                    }
                    response.close()
                } catch (_: Exception) {
                    // Try next endpoint
                }
            }
            return emptyList()
        }

        /**
         * Parse a DNS-JSON response.
         * Format: {"Answer":[{"name":"...","type":1,"data":"1.2.3.4"}]}
         */
        private fun parseDohResponse(json: String): List<InetAddress> {
            val ips = mutableListOf<InetAddress>()
            try {
                // Simple JSON parsing without dependencies
                // Look for "data":"<ip>" patterns in the Answer section
                val answerStart = json.indexOf("\"Answer\":")
                if (answerStart == -1) return ips

                val answerArrayStart = json.indexOf('[', answerStart)
                val answerArrayEnd = json.indexOf(']', answerArrayStart)
                if (answerArrayStart == -1 || answerArrayEnd == -1) return ips

                val answerSection = json.substring(answerArrayStart + 1, answerArrayEnd)

                // Extract all "data":"..." values
                val dataPattern = Regex("\"data\":\"([^\"]+)\"")
                dataPattern.findAll(answerSection).forEach { match ->
                    val ipString = match.groupValues[1]
                    // IPv4 literal, or IPv6-looking value (contains ':' and no spaces)
                    val isIp = Patterns.IP_ADDRESS.matcher(ipString).matches() ||
                        (ipString.contains(":") && !ipString.contains(" "))
                    if (isIp) {
                        try {
                            ips.add(InetAddress.getByName(ipString))
                        } catch (_: Exception) {}
                    }
                }
            } catch (_: Exception) {}
            return ips
        }
    }

    /**
     * Interceptor that catches connection/TLS layer errors and retries GET requests
     * through the edge relay.
     */
    private inner class UnblockRelayInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            return try {
                chain.proceed(originalRequest)
            } catch (e: Exception) {
                val url = originalRequest.url.toString()
                // Only relay GET requests that aren't already pointing to the relay
                if (originalRequest.method == "GET" && !url.startsWith(Constants.WARP_RELAY_BASE_URL)) {
                    try {
                        val relayUrl = Constants.WARP_RELAY_BASE_URL + URLEncoder.encode(url, "UTF-8")
                        val newRequest = originalRequest.newBuilder()
                            .url(relayUrl)
                            .removeHeader("Authorization")
                            .removeHeader("Proxy-Authorization")
                            .removeHeader("Cookie")
                            .header("X-Original-Host", originalRequest.url.host)
                            .build()
                        chain.proceed(newRequest)
                    } catch (relayErr: Exception) {
                        throw e // Throw original if relay fails
                    }
                } else {
                    throw e
                }
            }
        }
    }
}
