/*
 * Declares the VXLAN interface resource type in the same way as the VLAN one. Entries from
 * Command.Interfaces output are kept when their hardware field equals InterfaceTypes.vxlan.name,
 * and each is named by its name field. Instead of traffic counters, the added metrics are
 * configuration properties in the DETAILS category. Each property is read from a single top-level
 * key of the interface entry. The common interface metrics come first through the spread
 * COMMON_METRICS, and Command.Common.INTERFACE_METRICS is added by a second withMetrics call.
 */
package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command
import com.garterel.exuno.common.ExUnoCategory

/**
 * Twelve properties follow COMMON_METRICS: six strings and six booleans. All six string properties
 * are marked optional. So are the three booleans at the end of the list. vniInDottedNotation,
 * dataPathLearningMode and controllerClientMode are not marked optional. Each path has one
 * element, so a key such as srcIpIntf is looked up directly in the interface entry, not under a
 * nested object as the VLAN counters are. Metric ids do not always mirror their keys: vArpVtepAddr
 * feeds virtual_vtep_ip_address and mcastGrpDecap feeds decapsulation_multicast_group.
 */
val VXLAN_INTERFACE = EOSResourceDefinition(
    resourceType = ResourceType.VxlanInterface,
    sourceCommand = Command.Interfaces,
    pathToName = listOf("name"),
    typeFilter = EOSResourceDefinition.TypeFilter.FieldValue(listOf("hardware"), InterfaceTypes.vxlan.name)
).withMetrics(Command.Interfaces, Command.Interfaces.INTERFACE_KEY, *Command.Interfaces.COMMON_METRICS,
    EOSMetricDefinition.JsonBased(
        "vni_in_dotted_notation",
        "VNI in Dotted Notation",
        listOf("vniInDottedNotation")
    ).asProperty().asBoolean()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("Whether the Virtual Network Interface (VNI) is displayed in dotted notation."),
    EOSMetricDefinition.JsonBased(
        "source_interface",
        "Source Interface",
        listOf("srcIpIntf")
    ).asProperty().asString().asOptional()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("Source interface for the VXLAN."),
    EOSMetricDefinition.JsonBased(
        "virtual_vtep_ip_address",
        "Virtual VTEP IP Address",
        listOf("vArpVtepAddr")
    ).asProperty().asString().asOptional()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("IP address of the VXLAN (Virtual Extensible Local Area Network) Tunnel End Point (VTEP)."),
    EOSMetricDefinition.JsonBased(
        "source_ip_address",
        "Source IP Address",
        listOf("srcIpAddr")
    ).asProperty().asString().asOptional()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("IP address of the source interface."),
    EOSMetricDefinition.JsonBased(
        "flood_multicast_group",
        "Flood Multicast Group",
        listOf("floodMcastGrp")
    ).asProperty().asString().asOptional()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("IP multicast group address for flooding traffic."),
    EOSMetricDefinition.JsonBased(
        "decapsulation_multicast_group",
        "Decapsulation Multicast Group",
        listOf("mcastGrpDecap")
    ).asProperty().asString().asOptional()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("IP multicast group list for decapsulation."),
    EOSMetricDefinition.JsonBased(
        "replication_mode",
        "Replication Mode",
        listOf("replicationMode")
    ).asProperty().asString().asOptional()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("Replication/Flood Mode."),
    EOSMetricDefinition.JsonBased(
        "datapath_learning_mode",
        "Datapath Learning Mode",
        listOf("dataPathLearningMode")
    ).asProperty().asBoolean()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("Datapath Learning Mode."),
    EOSMetricDefinition.JsonBased(
        "controller_client_mode",
        "Controller Client Mode",
        listOf("controllerClientMode")
    ).asProperty().asBoolean()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("Controller Client Mode."),
    // Since 4.18.1
    EOSMetricDefinition.JsonBased(
        "controller_control_plane",
        "Controller Control Plane",
        listOf("controllerControlPlane")
    ).asProperty().asBoolean().asOptional()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("Controller Control Plane. Since 4.18.1."),
    // Since 4.18.0
    EOSMetricDefinition.JsonBased(
        "arp_reply_relay_mode",
        "ARP Reply Relay Mode",
        listOf("arpReplyRelayMode")
    ).asProperty().asBoolean().asOptional()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("ARP Reply Relay Mode. Since 4.18.0."),
    // Since 4.20.0
    EOSMetricDefinition.JsonBased(
        "arp_local_address",
        "ARP Local Address",
        listOf("arpLocalAddress")
    ).asProperty().asBoolean().asOptional()
        .withCategory(ExUnoCategory.DETAILS)
        .withDescription("Whether virtual IP's will be rewritten with local IPs in VXLAN ARP requests. Since 4.20.0.")
).withMetrics(Command.Common.INTERFACE_METRICS)
