/*
 * Checks how EOSResourceDefinition builds resources from a map of commands to their results. The
 * source command, Interfaces, gives one instance for each entry that has a name field. The type
 * filter decides which of those instances are kept. Metrics from the same or other commands are
 * attached to each instance, a missing key metric drops the instance, and a failed metric command
 * leaves the instances in place.
 */
package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command
import com.garterel.arista.eos.client.CommandResult
import com.garterel.arista.eos.definition.EOSMetricDefinition.JsonBased
import com.garterel.arista.eos.gson
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EOSResourceDefinitionTest {
    private fun success(command: Command, json: String) = command to CommandResult.Success(command, 0.1, gson(json))

    /**
     * Shared reply covering the awkward cases. Ethernet2 has no mtu, Loopback0 has no name, and
     * Ethernet3 is not an object.
     */
    private val interfaces = success(Command.Interfaces, """{
        "Ethernet1": {"name": "Ethernet1", "hardware": "ethernet", "mtu": 1500},
        "Ethernet2": {"name": "Ethernet2", "hardware": "ethernet"},
        "Vlan10": {"name": "Vlan10", "hardware": "vlan", "mtu": 9000},
        "Loopback0": {"hardware": "ethernet"},
        "Ethernet3": "not an object"}""")

    /**
     * Names each instance by its name field. The mtu metric is taken from the same Interfaces
     * reply and matched to the instance through INTERFACE_KEY.
     */
    private fun definition(typeFilter: EOSResourceDefinition.TypeFilter) =
        EOSResourceDefinition(ResourceType.EthernetInterface, Command.Interfaces, listOf("name"), typeFilter)
            .withMetrics(Command.Interfaces, Command.Interfaces.INTERFACE_KEY,
                JsonBased("mtu", "MTU", listOf("mtu")).asInteger())

    private fun names(definition: EOSResourceDefinition, vararg results: Pair<Command, CommandResult>) =
        definition.buildResourcesFromJsonMetrics(mapOf(*results)).map { it.name }

    @Test
    fun `instances are named from the source command and kept by the type filter`() {
        // Loopback0, which has no name, and Ethernet3, which is not an object, are left out. The
        // names keep reply order.
        assertEquals(listOf("Ethernet1", "Ethernet2", "Vlan10"), names(definition(EOSResourceDefinition.TypeFilter.None), interfaces))
        // The FieldValue filter keeps only instances whose hardware field equals "ethernet", so
        // Vlan10 is dropped. Loopback0 is still left out for lack of a name.
        val ethernet = definition(EOSResourceDefinition.TypeFilter.FieldValue(listOf("hardware"), "ethernet"))
        assertEquals(listOf("Ethernet1", "Ethernet2"), names(ethernet, interfaces))
        val resource = ethernet.buildResourcesFromJsonMetrics(mapOf(interfaces)).first()
        // Besides mtu, read as the Long 1500, the resource carries an id metric holding its name,
        // and no other metrics.
        assertEquals(mapOf("mtu" to 1500L, "id" to "Ethernet1"), resource.metrics.associate { it.type to it.value })
    }

    @Test
    fun `without the source command no resource is built, and a failed metric command costs only its metrics`() {
        val ethernet = definition(EOSResourceDefinition.TypeFilter.None)
            .withMetrics(Command.InterfacesTrunk, JsonBased("native_vlan", "Native VLAN", listOf("nativeVlan")).asInteger())
        val trunkFailed = Command.InterfacesTrunk to CommandResult.CommandApiError(Command.InterfacesTrunk, 0.1, 1000, "General error")
        // With only the trunk result in the map, no resources are built, and no exception is
        // thrown.
        assertEquals(emptyList<String>(), names(ethernet, trunkFailed))
        // The failed trunk command costs only its native_vlan metric. All three instances are
        // still built.
        assertEquals(listOf("Ethernet1", "Ethernet2", "Vlan10"), names(ethernet, interfaces, trunkFailed))
    }

    @Test
    fun `nested sub-instances are flattened into instances of their own`() {
        // Members are nested under ports in each port channel. Port-Channel3 has no ports.
        val summary = success(Command.EthernetPortsPortChannelSummary, """{
            "Port-Channel1": {"ports": {"Ethernet1": {"lagMember": true}, "Ethernet2": {"lagMember": false}}},
            "Port-Channel2": {"ports": {"Ethernet3": {"lagMember": true}}},
            "Port-Channel3": {}}""")
        val ethernet = definition(EOSResourceDefinition.TypeFilter.None)
            .withMetrics(Command.EthernetPortsPortChannelSummary, JsonBased("lag_member", "LAG Member", listOf("lagMember")).asBoolean())
        val lagMembers = ethernet.buildResourcesFromJsonMetrics(mapOf(interfaces, summary))
            .associate { it.name to it.getMetric("lag_member")?.value }
        // The value false is kept as a metric, not dropped. Vlan10 is missing from the summary and
        // gets no lag_member metric.
        assertEquals(mapOf("Ethernet1" to true, "Ethernet2" to false, "Vlan10" to null), lagMembers)
    }

    @Test
    fun `a resource without a value for a key metric is dropped`() {
        // Marks mtu as a key metric. This definition uses no type filter argument, so Vlan10 is
        // kept.
        val keyed = EOSResourceDefinition(ResourceType.EthernetInterface, Command.Interfaces, listOf("name"))
            .withMetrics(Command.Interfaces, JsonBased("mtu", "MTU", listOf("mtu")).asInteger().asKey())
        // Ethernet2 has no mtu, so its resource is dropped, while Ethernet1 and Vlan10 remain.
        assertEquals(listOf("Ethernet1", "Vlan10"), names(keyed, interfaces))
    }
}
