package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command
import com.garterel.exuno.common.ExUnoCategory

/**
 * Tunnel interfaces are interface resources that have the
 * [InterfaceTypes.tunnel] interface type. Because they are interfaces, they
 * share the common interface metrics in addition to the tunnel metrics
 * defined here.
 */
val TUNNEL_INTERFACE = EOSResourceDefinition(
        resourceType = ResourceType.TunnelInterface,
        sourceCommand = Command.Interfaces,
        pathToName = listOf("name"),
        typeFilter = EOSResourceDefinition.TypeFilter.FieldValue(
                pathToField = listOf("hardware"),
                targetValue = InterfaceTypes.tunnel.name
        )
).withMetrics(Command.Interfaces,
        Command.Interfaces.INTERFACE_KEY,
        // resource type metrics
        *Command.Interfaces.COMMON_METRICS,
        EOSMetricDefinition.JsonBased("source_address", "Source Address", listOf("tunSrcAddr"))
                .asProperty()
                .asString()
                .withCategory(ExUnoCategory.USER_CONFIGURATION)
                .withDescription("Address for source."),
        EOSMetricDefinition.JsonBased("destination_address", "Destination Address", listOf("tunDstAddr"))
                .asProperty()
                .asString()
                .withCategory(ExUnoCategory.USER_CONFIGURATION)
                .withDescription("Address for destination."),
        EOSMetricDefinition.JsonBased("mode", "Mode", listOf("tunMode"))
                .asProperty()
                .asEnum("tunnelIntfModeGre", "tunnelIntfModeIpip",
                        "tunnelIntfModeIpsec", "tunnelIntfModeUnspecified")
                .withCategory(ExUnoCategory.USER_CONFIGURATION)
                .withDescription("Tunnel mode."),
        EOSMetricDefinition.JsonBased("time_to_live", "Time To Live", listOf("tunTtl"))
                .asProperty()
                .asInteger()
                .withCategory(ExUnoCategory.USER_CONFIGURATION)
                .withDescription("The Time To Live (TTL) byte value for the ${ResourceType.TunnelInterface.labelSingular}."),
        EOSMetricDefinition.JsonBased("type_of_service", "Type of Service", listOf("tunTos"))
                .asProperty()
                .asInteger()
                .withCategory(ExUnoCategory.USER_CONFIGURATION)
                .withDescription("The Type of Service (ToS) byte value for the ${ResourceType.TunnelInterface.labelSingular}."),
        EOSMetricDefinition.JsonBased("transport_mtu", "Transport MTU", listOf("tunMtu"))
                .asProperty()
                .asInteger()
                .withCategory(ExUnoCategory.USER_CONFIGURATION)
                .withDescription("The transport MTU for the ${ResourceType.TunnelInterface.labelSingular}."),
        EOSMetricDefinition.JsonBased("path_mtu_discovery_enabled", "Path MTU Discovery Enabled", listOf("tunPathMtuDiscovery"))
                .asProperty()
                .asBoolean()
                .withCategory(ExUnoCategory.USER_CONFIGURATION)
                .withDescription("Whether path MTU discovery is enabled on the ${ResourceType.TunnelInterface.labelSingular}.")
).withMetrics(Command.Common.INTERFACE_METRICS)
