package com.obdaren.network

import java.io.FilterOutputStream
import java.io.OutputStream
import java.net.Socket

/**
 * OutputStream wrapper that splits the initial TLS ClientHello packet.
 * This fragments the SNI hostname across multiple TCP segments.
 */
class DpiBypassOutputStream(
    private val delegate: OutputStream,
    private val socket: Socket
) : FilterOutputStream(delegate) {

    @Volatile
    var handshakeFragmented = false
        private set

    override fun write(b: Int) {
        delegate.write(b)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        // If not fragmented yet, check if this is a TLS ClientHello (Content-Type: 22, TLS version 3.x)
        if (!handshakeFragmented && isTlsClientHello(b, off, len)) {
            // Split ClientHello right after the 5-byte TLS Record header
            val headerSize = 5
            try {
                // Disable Nagle's algorithm to force the first fragment to leave the device instantly
                socket.tcpNoDelay = true

                // 1. Write the 5-byte Record Header
                delegate.write(b, off, headerSize)
                delegate.flush()

                // 2. Write the remainder (handshake message, including SNI)
                delegate.write(b, off + headerSize, len - headerSize)
                delegate.flush()

                handshakeFragmented = true
                return
            } catch (e: Exception) {
                // If fragmentation fails (e.g. delegate closed), fallback to normal write
            }
        }

        // Standard write for all other byte chunks
        delegate.write(b, off, len)
    }

    override fun flush() {
        delegate.flush()
    }

    override fun close() {
        delegate.close()
    }

    fun isTlsClientHello(b: ByteArray, off: Int, len: Int): Boolean {
        if (len < 6) return false
        // Byte 0: ContentType (0x16 = 22 for Handshake)
        // Byte 1-2: Major/Minor version (0x03, 0x0X for SSL/TLS)
        // Byte 5: Handshake message type (0x01 for ClientHello)
        val contentType = b[off]
        val versionMajor = b[off + 1]
        return contentType == 0x16.toByte() && versionMajor == 0x03.toByte() && b[off + 5] == 0x01.toByte()
    }
}
