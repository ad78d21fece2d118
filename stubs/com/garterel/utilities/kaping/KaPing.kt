/**
 * Stand-in for the kaping library: a TCP "ping" that tries to connect to host:port within a timeout.
 */
package com.garterel.utilities.kaping

import com.garterel.utilities.kaping.types.PingResult
import com.garterel.utilities.kaping.types.PingResultState
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

interface IKaPing {
    fun onHost(host: String): IKaPing

    fun onPort(port: Int): IKaPing

    fun withTimeoutInMilliseconds(timeout: Int): IKaPing

    /** Pings the configured host and port once. */
    fun retrieve(): List<PingResult>
}

class KaPing : IKaPing {
    private var host = "localhost"
    private var port = 0
    private var timeout = 0

    override fun onHost(host: String) = apply { this.host = host }

    override fun onPort(port: Int) = apply { this.port = port }

    override fun withTimeoutInMilliseconds(timeout: Int) = apply { this.timeout = timeout }

    override fun retrieve(): List<PingResult> = listOf(
        try {
            Socket().use { it.connect(InetSocketAddress(host, port), timeout) }
            PingResult(PingResultState.SUCCESS, null)
        } catch (e: SocketTimeoutException) {
            PingResult(PingResultState.TIMEOUT, e)
        } catch (e: Exception) {
            PingResult(PingResultState.FAILURE, e)
        }
    )
}
