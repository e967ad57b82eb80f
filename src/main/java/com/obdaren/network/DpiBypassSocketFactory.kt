package com.obdaren.network

import java.net.InetAddress
import java.net.Socket
import javax.net.SocketFactory

/**
 * SocketFactory that returns DpiBypassSocket instances for all OkHttp connections.
 */
class DpiBypassSocketFactory : SocketFactory() {
    override fun createSocket(): Socket {
        return DpiBypassSocket(Socket())
    }

    override fun createSocket(host: String, port: Int): Socket {
        return DpiBypassSocket(Socket(host, port))
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return DpiBypassSocket(Socket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return DpiBypassSocket(Socket(host, port))
    }

    override fun createSocket(host: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return DpiBypassSocket(Socket(host, port, localAddress, localPort))
    }
}
