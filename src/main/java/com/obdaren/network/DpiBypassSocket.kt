/*
 * A Socket wrapper that forwards connection, address, state and option calls to the socket it
 * wraps, and wraps only the output stream. getOutputStream builds a single DpiBypassOutputStream
 * over the inner socket's stream on first use and returns it on every later call. Reads go
 * straight to the inner socket's input stream. The wrapper's own inherited socket is never
 * connected; all real state lives in the inner socket.
 */
package com.obdaren.network

import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.Socket
import java.net.SocketAddress
import java.nio.channels.SocketChannel

/**
 * Socket that delegates every call to the socket it wraps, except that its output stream is a
 * DpiBypassOutputStream, so a TLS ClientHello written through it leaves in two writes.
 */
class DpiBypassSocket(private val delegate: Socket) : Socket() {

    /**
     * Volatile, so a stream built on one thread is seen whole by another reading without the lock.
     */
    @Volatile
    private var bypassOutputStream: DpiBypassOutputStream? = null

    /**
     * Double-checked creation: concurrent first calls still share one stream, so writes from
     * different callers pass through the same splitting state.
     */
    override fun getOutputStream(): OutputStream {
        return bypassOutputStream ?: synchronized(this) {
            bypassOutputStream ?: DpiBypassOutputStream(delegate.getOutputStream(), delegate)
                .also { bypassOutputStream = it }
        }
    }

    override fun getInputStream(): InputStream = delegate.getInputStream()

    /**
     * Connecting, binding and closing all act on the inner socket, so a caller may pass this
     * wrapper either before or after the inner socket connects.
     */
    override fun connect(endpoint: SocketAddress?) = delegate.connect(endpoint)
    override fun connect(endpoint: SocketAddress?, timeout: Int) = delegate.connect(endpoint, timeout)
    override fun bind(bindpoint: SocketAddress?) = delegate.bind(bindpoint)
    /**
     * Closing the wrapper closes the inner socket and with it both of its streams.
     */
    override fun close() = delegate.close()
    override fun shutdownInput() = delegate.shutdownInput()
    override fun shutdownOutput() = delegate.shutdownOutput()

    override fun getInetAddress(): InetAddress? = delegate.inetAddress
    override fun getLocalAddress(): InetAddress = delegate.localAddress
    override fun getPort(): Int = delegate.port
    override fun getLocalPort(): Int = delegate.localPort
    override fun getRemoteSocketAddress(): SocketAddress? = delegate.remoteSocketAddress
    override fun getLocalSocketAddress(): SocketAddress? = delegate.localSocketAddress
    override fun getChannel(): SocketChannel? = delegate.channel

    override fun isConnected(): Boolean = delegate.isConnected
    override fun isBound(): Boolean = delegate.isBound
    override fun isClosed(): Boolean = delegate.isClosed
    override fun isInputShutdown(): Boolean = delegate.isInputShutdown
    override fun isOutputShutdown(): Boolean = delegate.isOutputShutdown

    /**
     * The options that are overridden reach the real connection through the inner socket.
     */
    override fun setTcpNoDelay(on: Boolean) { delegate.tcpNoDelay = on }
    override fun getTcpNoDelay(): Boolean = delegate.tcpNoDelay
    override fun setSoLinger(on: Boolean, linger: Int) = delegate.setSoLinger(on, linger)
    override fun getSoLinger(): Int = delegate.soLinger
    override fun setSoTimeout(timeout: Int) { delegate.soTimeout = timeout }
    override fun getSoTimeout(): Int = delegate.soTimeout
    override fun setSendBufferSize(size: Int) { delegate.sendBufferSize = size }
    override fun getSendBufferSize(): Int = delegate.sendBufferSize
    override fun setReceiveBufferSize(size: Int) { delegate.receiveBufferSize = size }
    override fun getReceiveBufferSize(): Int = delegate.receiveBufferSize
    override fun setKeepAlive(on: Boolean) { delegate.keepAlive = on }
    override fun getKeepAlive(): Boolean = delegate.keepAlive

    /**
     * Names the inner socket, so logs show the real endpoint.
     */
    override fun toString(): String = "DpiBypassSocket[$delegate]"
}
