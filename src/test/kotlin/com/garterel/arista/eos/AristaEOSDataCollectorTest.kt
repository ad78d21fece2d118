/*
 * Drives AristaEOSDataCollector through its four jobs (describe, validate, test connection and
 * collect) with real calls, no mocks. Tests that need a switch run inside withSwitch, which serves
 * sampleSwitchData (or an edited copy) on a port, passes that port to the block and stops serving
 * afterwards. connectionInfo then points the collector at that port. Small extension helpers find
 * a resource by name, read a metric value by type and render relationships as "parent -> child"
 * strings, so the assertions compare plain values.
 */
package com.garterel.arista.eos

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IResource
import io.vertx.core.json.JsonObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The collector's four jobs, called as the platform calls them.
 */
class AristaEOSDataCollectorTest {
    private val collector = AristaEOSDataCollector()

    /**
     * single throws if no resource or more than one resource has this name, so a duplicated name
     * fails the test instead of picking one.
     */
    private fun ICollectionResult.named(name: String): IResource = resources.single { it.name == name }

    /**
     * Gives null both when the metric is missing and when its value is null; the assertNull checks
     * below rely on this to detect skipped metrics.
     */
    private fun IResource.metric(type: String): Any? = metrics.firstOrNull { it.type == type }?.value

    /**
     * Turning the list into a set drops duplicates and order, so callers can check only
     * membership, not counts or sequence.
     */
    private fun ICollectionResult.relationshipNames() =
        relationships.map { "${it.resourceOne.name} -> ${it.resourceTwo.name}" }.toSet()

    @Test
    fun `describe gives the identity and the three definitions`() {
        assertEquals("bm.exuno.aristaeos", collector.collectorType)
        assertEquals("2.1.4", collector.collectorVersion)
        // The rendered connection form must list password as required and sensitive.
        assertTrue(collector.describeConnectionInfo().toString(0).contains("password (Password): text, required, sensitive"))
        assertEquals(listOf("can_ping_host", "run_remote_command"), collector.describeTestConnectionResult().testResults.map { it.key })
        val collection = collector.describeCollectionResult()
        // These are exact counts, so adding or removing a resource or relationship definition
        // means updating them.
        assertEquals(10, collection.resourceDefinitions.size)
        assertEquals(13, collection.relationshipDefinitions.size)
        val text = collection.toString(0)
        // These lines are matched verbatim against the rendered description, so any change to its
        // formatting fails the test even when the definitions are unchanged.
        assertTrue(text.contains("Condition: system_cooling_status == 'insufficientFans'"))
        assertTrue(text.contains("Condition: shutdown_on_insufficient_fans == 'false'"))
        assertTrue(text.contains("Metric show_vmtracer_vm_detail_revision_2_execution_time ('show vmtracer vm detail' Duration): FLOAT"))
        assertTrue(text.contains("Metric role (Role): ENUM, property, values [backup, alternate, designated, disabled, master, root]"))
    }

    @Test
    fun `validate passes good settings and names each field that is wrong`() {
        assertTrue(collector.validateConnectionInfo(connectionInfo(443)).isSuccessful)
        // Every field is invalid at once: port zero, empty username, whitespace-only password, an
        // unknown SSL mode and a negative timeout.
        val result = collector.validateConnectionInfo(ConnectionInfo(mapOf(
            "host" to "bad_host!", "port" to "0", "username" to "", "password" to " ",
            "ssl_config" to "Sometimes", "connection_timeout" to "-1")))
        assertFalse(result.isSuccessful)
        // The failed keys are compared as an ordered list, so the validator must keep reporting
        // fields in this order.
        assertEquals(
            listOf("host", "port", "username", "password", "ssl_config", "connection_timeout"),
            result.results.filter { it.failed() }.map { it.key })
        // Each failure message must begin with "The value of " followed by the field's label.
        assertTrue(result.results.all { it.passed() || it.message.startsWith("The value of ${it.label} ") })
    }

    @Test
    fun `test connection passes against a switch`() = withSwitch { port ->
        val result = collector.testConnection(connectionInfo(port))
        assertTrue(result.isSuccessful)
        assertEquals(listOf("can_ping_host", "run_remote_command"), result.results.map { it.key })
    }

    @Test
    fun `test connection reports each failure with its message`() {
        fun failures(info: ConnectionInfo) = collector.testConnection(info).results.filter { it.failed() }.map { it.key to it.message }

        // withSwitch { it } returns the port after the switch has already stopped, so connecting
        // to that port is refused.
        val refusedPort = withSwitch { it }
        assertEquals(listOf("can_ping_host" to "The connection was refused. Please verify that the Port is correct."),
            failures(connectionInfo(refusedPort)))
        // A host in the reserved .invalid domain never resolves, and that gives a different
        // message from a refused port.
        assertEquals(listOf("can_ping_host" to "Please verify the Host and Port are correct."),
            failures(connectionInfo(refusedPort, "host" to "no-such-host.invalid")))
        // A wrong password still passes the ping and fails only the remote command.
        withSwitch { port ->
            assertEquals(listOf("run_remote_command" to "Please verify the username and password are correct."),
                failures(connectionInfo(port, "password" to "wrong")))
        }
        // With a "failing" entry giving code 1005 for the test command, only run_remote_command
        // fails, and it reports insufficient privileges.
        val failing = sampleSwitchData().put("failing", JsonObject().put("show version detail", JsonObject().put("code", 1005)))
        withSwitch(failing) { port ->
            assertEquals(listOf("run_remote_command" to "The user provided has insufficient privileges to run the test command 'show version detail'."),
                failures(connectionInfo(port)))
        }
    }

    @Test
    fun `collect builds the switch, interfaces and VLANs with metrics, events and relationships`() = withSwitch { port ->
        val result = collector.collect(connectionInfo(port))
        // Each resource type is expected twice in the sample data, apart from one switch and four
        // Ethernet interfaces.
        assertEquals(
            mapOf("switch" to 1, "ethernet_interface" to 4, "port_channel_interface" to 2, "fabric_interface" to 2,
                "loopback_interface" to 2, "sub_interface" to 2, "tunnel_interface" to 2, "vlan_interface" to 2,
                "vxlan_interface" to 2, "vlan" to 2),
            result.resources.groupingBy { it.type }.eachCount())

        val switch = result.named("DCS-7050SX3-48YC8")
        assertEquals("4.28.3M", switch.metric("version"))
        assertEquals("N/A", switch.metric("hardware_revision"))
        // Unlike the chassis IDs and root MACs, these MAC addresses are not sorted:
        // ConnectedVmMacAddressesMetric joins the vms array in its own order, so ...02 comes
        // before ...01.
        assertEquals("00:50:56:aa:00:02,00:50:56:aa:00:01", switch.metric("connected_vm_mac_addresses"))
        assertEquals("5000.00aa.0001,5000.00aa.0002", switch.metric("neighbor_chassis_ids"))
        assertEquals("50:00:00:aa:00:01,50:00:00:aa:00:02", switch.metric("spanning_tree_root_mac_addresses"))
        assertEquals(false, switch.metric("ieee_802_3_maximum_frame_size_tlv_enabled"))
        // This count applies to the unedited sample data; the next test shows that a failed
        // command has no execution-time metric.
        assertEquals(22, switch.metrics.count { it.type.endsWith("_execution_time") })
        // Events are compared as an ordered list.
        assertEquals(listOf("insufficient_fans_detected", "automatic_shutdown_is_disabled"), switch.events.map { it.type })

        val ethernet = result.named("Ethernet1")
        assertEquals("Ethernet1", ethernet.metric("id"))
        assertEquals("bundled", ethernet.metric("lacp_misconfiguration_status"))
        assertEquals("XTY00001", ethernet.metric("vendor_serial_number"))
        assertEquals("00:1c:73:00:00:01,00:1c:73:00:00:02", ethernet.metric("allowed_addresses"))
        val portChannel = result.named("Port-Channel1")
        assertEquals("leaf-peers,spine", portChannel.metric("static_trunk_groups"))
        // The value keeps the literal quotes and the "vxlan: " prefix exactly as the collector
        // builds it.
        assertEquals("vxlan: \"30-31\"", portChannel.metric("dynamic_allowed_vlans"))
        // A single global unicast address gives a value with no comma.
        assertEquals("2001:db8:10::1", result.named("Vlan10").metric("global_unicast_ipv6_addresses"))
        assertEquals("198.51.100.1", result.named("Ethernet1.10").metric("secondary_ipv4_addresses"))
        assertEquals("Vlan10", result.named("VLAN0010").metric("name"))

        // Compares by reference: the switch must be the first resource of exactly one relationship
        // per other resource.
        assertEquals(result.resources.size - 1, result.relationships.count { it.resourceOne === switch })
        // containsAll allows other relationships besides these.
        assertTrue(result.relationshipNames().containsAll(setOf(
            "Port-Channel1 -> Ethernet1", "Port-Channel1 -> Ethernet2", "VLAN0010 -> Ethernet1",
            "VLAN0010 -> Port-Channel1", "VLAN0010 -> Vlan10", "VLAN0020 -> Vlan20")))
    }

    @Test
    fun `collect keeps the rest when a command fails`() {
        // Code 1000 on the LLDP command must drop only that command's metrics, and unrelated
        // metrics such as system_name must remain.
        val data = sampleSwitchData().put("failing", JsonObject().put("show lldp neighbors detail", JsonObject().put("code", 1000)))
        withSwitch(data) { port ->
            val switch = collector.collect(connectionInfo(port)).named("DCS-7050SX3-48YC8")
            assertNull(switch.metric("neighbor_chassis_ids"))
            assertNull(switch.metric("show_lldp_neighbors_detail_revision_1_execution_time"))
            assertEquals("leaf1", switch.metric("system_name"))
        }
    }

    @Test
    fun `relationships match child IDs regardless of case, and only children of the related type`() {
        val data = sampleSwitchData()
        // Goes into the sample data and replaces the interface members of VLAN 10.
        val vlan = data.getJsonObject("commands").getJsonObject("show vlan configured-ports").getJsonObject("vlans").getJsonObject("10")
        // ETHERNET2 differs in case from the real Ethernet2, Loopback0 is not a type VLANs relate
        // to, and Ethernet9 does not exist.
        vlan.put("interfaces", JsonObject().put("ETHERNET2", JsonObject()).put("Loopback0", JsonObject()).put("Ethernet9", JsonObject()))
        withSwitch(data) { port ->
            val names = collector.collect(connectionInfo(port)).relationshipNames().filter { it.startsWith("VLAN0010") }
            // Only Ethernet2 matches among the new members, and Vlan10 still relates. Ethernet1
            // and Port-Channel1 are gone because the members were replaced.
            assertEquals(setOf("VLAN0010 -> Ethernet2", "VLAN0010 -> Vlan10"), names.toSet())
        }
    }
}
