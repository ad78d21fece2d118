/*
 * Declares the VLAN interface resource type for EOS as one top-level value built by chained
 * builder calls. Resources come from the output of Command.Interfaces. Each entry whose hardware
 * field equals the vlan interface type name becomes one resource, named by its name field. Metrics
 * are attached in two stages. The first stage adds metrics read from the same interfaces command,
 * keyed by INTERFACE_KEY. The second adds the shared Command.Common.INTERFACE_METRICS set.
 */
package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * The metric list spreads COMMON_METRICS first and then adds ten entries, each read from a nested
 * JSON path inside an interface's entry. For example, input_octets reads interfaceCounters and
 * then inOctets. The eight counters come from interfaceCounters, and the two rates come from
 * interfaceStatistics as floats in bits per second. Every one of the ten is marked optional. Only
 * the total input and output octet counters and the two rates are flagged as KPIs, and only the
 * two unicast packet counters carry a unit.
 */
val VLAN_INTERFACE = EOSResourceDefinition(
    resourceType = ResourceType.VlanInterface,
    sourceCommand = Command.Interfaces,
    pathToName = listOf("name"),
    typeFilter = EOSResourceDefinition.TypeFilter.FieldValue(listOf("hardware"), InterfaceTypes.vlan.name)
).withMetrics(Command.Interfaces, Command.Interfaces.INTERFACE_KEY, *Command.Interfaces.COMMON_METRICS,
    EOSMetricDefinition.JsonBased(
        "input_octets",
        "Input Octets",
        listOf("interfaceCounters", "inOctets")
    ).asCounter().asOptional()
        .withCategory(ExUnoCategory.PERFORMANCE)
        .asKpi()
        .withDescription("Input octets."),
    EOSMetricDefinition.JsonBased(
        "input_unicast_packets",
        "Input Unicast Packets",
        listOf("interfaceCounters", "inUcastPkts")
    ).asCounter().asOptional()
        .withCategory(ExUnoCategory.PERFORMANCE)
        .withUnits(ExUnoUnit.PACKETS)
        .withDescription("Input unicast packets."),
    EOSMetricDefinition.JsonBased(
        "input_unicast_octets",
        "Input Unicast Octets",
        listOf("interfaceCounters", "inUcastOctets")
    ).asCounter().asOptional()
        .withCategory(ExUnoCategory.PERFORMANCE)
        .withDescription("Input unicast octets."),
    EOSMetricDefinition.JsonBased(
        "input_multicast_octets",
        "Input Multicast Octets",
        listOf("interfaceCounters", "inMulticastOctets")
    ).asCounter().asOptional()
        .withCategory(ExUnoCategory.PERFORMANCE)
        .withDescription("Input multicast octets."),
    EOSMetricDefinition.JsonBased(
        "output_octets",
        "Output Octets",
        listOf("interfaceCounters", "outOctets")
    ).asCounter().asOptional()
        .withCategory(ExUnoCategory.PERFORMANCE)
        .asKpi()
        .withDescription("Output octets."),
    EOSMetricDefinition.JsonBased(
        "output_unicast_packets",
        "Output Unicast Packets",
        listOf("interfaceCounters", "outUcastPkts")
    ).asCounter().asOptional()
        .withCategory(ExUnoCategory.PERFORMANCE)
        .withUnits(ExUnoUnit.PACKETS)
        .withDescription("Output unicast packets."),
    EOSMetricDefinition.JsonBased(
        "output_unicast_octets",
        "Output Unicast Octets",
        listOf("interfaceCounters", "outUcastOctets")
    ).asCounter().asOptional()
        .withCategory(ExUnoCategory.PERFORMANCE)
        .withDescription("Output unicast octets."),
    EOSMetricDefinition.JsonBased(
        "output_multicast_octets",
        "Output Multicast Octets",
        listOf("interfaceCounters", "outMulticastOctets")
    ).asCounter().asOptional()
        .withCategory(ExUnoCategory.PERFORMANCE)
        .withDescription("Output multicast octets."),
    EOSMetricDefinition.JsonBased(
        "input_rate",
        "Input Rate",
        listOf("interfaceStatistics", "inBitsRate")
    ).asFloat().asOptional()
        .withCategory(ExUnoCategory.PERFORMANCE)
        .withUnits(ExUnoUnit.BITS_PER_SECOND)
        .asKpi()
        .withDescription("Input data rate."),
    EOSMetricDefinition.JsonBased(
        "output_rate",
        "Output Rate",
        listOf("interfaceStatistics", "outBitsRate")
    ).asFloat().asOptional()
        .withCategory(ExUnoCategory.PERFORMANCE)
        .withUnits(ExUnoUnit.BITS_PER_SECOND)
        .asKpi()
        .withDescription("Output data rate.")
).withMetrics(Command.Common.INTERFACE_METRICS)
