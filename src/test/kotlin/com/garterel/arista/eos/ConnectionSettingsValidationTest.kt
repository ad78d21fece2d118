/*
 * Checks validateConnectionInfo one field at a time. failedKeys starts from a valid host, username
 * and password, then overlays the given settings. Map addition lets a later pair replace an
 * earlier key. It returns the keys of failed results, so an empty list means the settings were
 * accepted and a one-key list means only that field failed.
 */
package com.garterel.arista.eos

import com.garterel.exuno.request.ConnectionInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * The rules of the connection form, as validateConnectionInfo applies them.
 */
class ConnectionSettingsValidationTest {
    private val collector = AristaEOSDataCollector()

    private fun failedKeys(vararg settings: Pair<String, String>) =
        collector.validateConnectionInfo(ConnectionInfo(mapOf("host" to "localhost", "username" to "admin", "password" to "x") + settings))
            .results.filter { it.failed() }.map { it.key }

    @Test
    fun `the host may be a FQDN, a short name, an IPv4 or an IPv6 address, and nothing else`() {
        // Accepted hosts include compressed IPv6 forms and an IPv4-mapped IPv6 address; the value
        // is passed as the assertion message so a failure names it.
        listOf("switch1.example.com", "leaf-01", "192.0.2.10", "2001:db8::1", "::1", "fe80:0:0:0:0:0:0:1", "::ffff:192.0.2.1").forEach {
            assertEquals(emptyList<String>(), failedKeys("host" to it), it)
        }
        // Rejected: an octet above 255, a leading hyphen, an underscore, a triple colon, nine
        // groups, a space and an empty host.
        listOf("256.1.1.1", "-leaf", "leaf_01", "2001:db8:::1", "1:2:3:4:5:6:7:8:9", "a b", "").forEach {
            assertEquals(listOf("host"), failedKeys("host" to it), it)
        }
    }

    @Test
    fun `the port, SSL mode and timeout are optional and bounded`() {
        // 65535 is accepted as the upper port bound and 0 as a timeout; the port's lower bound is
        // 1, since 0 fails below.
        assertEquals(emptyList<String>(), failedKeys("port" to "65535", "ssl_config" to "Verify", "connection_timeout" to "0"))
        listOf("0", "65536", "https").forEach { assertEquals(listOf("port"), failedKeys("port" to it), it) }
        // SSL mode matching is case-sensitive.
        assertEquals(listOf("ssl_config"), failedKeys("ssl_config" to "verify"))
        // This value is one above Int.MAX_VALUE and is rejected.
        assertEquals(listOf("connection_timeout"), failedKeys("connection_timeout" to "2147483648"))
    }
}
