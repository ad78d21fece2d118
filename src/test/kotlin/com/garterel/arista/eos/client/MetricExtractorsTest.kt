/*
 * Checks the extractors that read a list out of a command's JSON reply and join it into one string
 * metric. Each extractor is called as a function of a metric definition and a JSON object. The
 * `of` helper feeds it one shared string definition and the parsed JSON, then unwraps the metric's
 * value, so null stands for no metric. The assertions pin down which lists are sorted and which
 * keep reply order. They also show which lists skip a bad entry and which give no metric at all.
 */
package com.garterel.arista.eos.client

import com.garterel.arista.eos.definition.MacAddressMetric
import com.garterel.arista.eos.definition.ConnectedVmMacAddressesMetric
import com.garterel.arista.eos.definition.NeighborChassisIdsMetric
import com.garterel.arista.eos.gson
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.result.IMetric
import com.google.gson.JsonObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * The functions that join several JSON values into one string metric.
 */
class MetricExtractorsTest {
    private val definition = MetricDefinition("joined", "Joined").asString()

    /**
     * Calls the extractor with the shared definition and the JSON parsed by the gson helper. The
     * `?.value` lets one assertEquals check both a joined string and the no-metric case.
     */
    private fun ((MetricDefinition, JsonObject) -> IMetric?).of(json: String) = this(definition, gson(json))?.value

    @Test
    fun `interface addresses are de-duplicated, sorted and joined, skipping unreadable entries`() {
        assertEquals("10.0.0.1,10.0.0.2", primaryIpv4AddressesMetric.of(
            """{"interfaceAddress": [{"primaryIp": {"address": "10.0.0.2"}}, {"primaryIp": {"address": "10.0.0.1"}},
                {"primaryIp": {"address": "10.0.0.2"}}, {"primaryIp": {}}]}"""))
        // An empty array gives no metric rather than an empty string.
        assertEquals(null, primaryIpv4AddressesMetric.of("""{"interfaceAddress": []}"""))
        // Here secondaryIps is an object keyed by name. The value 1 is not an object and is
        // skipped. An array in place of the object is skipped too. The addresses come out sorted,
        // not in key order b, a.
        assertEquals("10.1.0.1,10.1.0.2", SecondaryIpv4AddressesMetric.of(
            """{"interfaceAddress": [{"secondaryIps": {"b": {"address": "10.1.0.2"}, "a": {"address": "10.1.0.1"}, "c": 1}},
                {"secondaryIps": []}]}"""))
        // An object where the interfaceAddress array is expected gives no metric.
        assertEquals(null, SecondaryIpv4AddressesMetric.of("""{"interfaceAddress": {}}"""))
        // Addresses are gathered from every entry's globalUnicastIp6s and sorted. The value z,
        // which has no address, is dropped.
        assertEquals("2001:db8::1,2001:db8::2", GlobalUnicastIpv6AddressesMetric().of(
            """{"interfaceAddressIp6": [{"globalUnicastIp6s": {"x": {"address": "2001:db8::2"}}},
                {"globalUnicastIp6s": {"y": {"address": "2001:db8::1"}, "z": {}}}]}"""))
        assertEquals(null, GlobalUnicastIpv6AddressesMetric().of("{}"))
    }

    @Test
    fun `switchport lists are joined, and a malformed or empty list gives no metric`() {
        // Each entry is written as its key, a colon and the value as JSON, so the string value
        // keeps its quotes: "10-20" becomes p1: "10-20".
        assertEquals("p1: \"10-20\",p2: \"30\"", DynamicAllowedVlansMetric.of(
            """{"switchportInfo": {"dynamicAllowedVlans": {"p1": "10-20", "p2": "30"}}}"""))
        assertEquals(null, DynamicAllowedVlansMetric.of("""{"switchportInfo": {"dynamicAllowedVlans": {}}}"""))
        // Both trunk-group metrics must pass the same four cases. "b,a" shows these lists keep
        // reply order, unlike the sorted address lists.
        listOf(StaticTrunkGroupsMetric to "staticTrunkGroups", DynamicTrunkGroupsMetric to "dynamicTrunkGroups").forEach { (metric, key) ->
            assertEquals("b,a", metric.of("""{"switchportInfo": {"$key": ["b", "a"]}}"""))
            // One element that is not a string voids the whole list, unlike the address lists,
            // which skip bad entries.
            assertEquals(null, metric.of("""{"switchportInfo": {"$key": ["b", 1]}}"""))
            assertEquals(null, metric.of("""{"switchportInfo": {"$key": []}}"""))
            assertEquals(null, metric.of("""{"switchportInfo": {}}"""))
        }
        // The input b:2, a:1 comes out sorted as a:1,b:2.
        assertEquals("a:1,b:2", AllowedAddressesMetric.of("""{"allowedAddresses": ["b:2", "a:1"]}"""))
        assertEquals(null, AllowedAddressesMetric.of("""{"allowedAddresses": [{"a": 1}]}"""))
    }

    @Test
    fun `switch lists are joined from VMs, LLDP neighbors and spanning-tree roots`() {
        // The VM MAC addresses keep reply order, m2 before m1.
        assertEquals("m2,m1", ConnectedVmMacAddressesMetric().of("""{"vms": [{"macAddress": "m2"}, {"macAddress": "m1"}]}"""))
        // A bare string among the VM objects voids the whole list.
        assertEquals(null, ConnectedVmMacAddressesMetric().of("""{"vms": [{"macAddress": "m2"}, "m1"]}"""))
        assertEquals(null, ConnectedVmMacAddressesMetric().of("""{"vms": []}"""))
        // Chassis IDs are gathered across all interfaces. The null and numeric IDs are skipped,
        // and the result is sorted as a,b,c.
        assertEquals("a,b,c", NeighborChassisIdsMetric.of(
            """{"lldpNeighbors": {"Et1": {"lldpNeighborInfo": [{"chassisId": "c"}, {"chassisId": null}, {"chassisId": 5}]},
                "Et2": {"lldpNeighborInfo": [{"chassisId": "b"}, {"chassisId": "a"}]}}}"""))
        assertEquals(null, NeighborChassisIdsMetric.of("""{"lldpNeighbors": {"Et1": {"lldpNeighborInfo": {}}}}"""))
        assertEquals(null, NeighborChassisIdsMetric.of("""{"lldpNeighbors": {}}"""))
        // Each VLAN's rootBridge MAC is taken, so m1 comes before m2 although VL20 is listed
        // first. VL30 has no rootBridge and x is not an object, and both are skipped.
        assertEquals("m1,m2", MacAddressMetric.of(
            """{"VL20": {"rootBridge": {"macAddress": "m2"}}, "VL10": {"rootBridge": {"macAddress": "m1"}}, "VL30": {}, "x": 1}"""))
    }
}
