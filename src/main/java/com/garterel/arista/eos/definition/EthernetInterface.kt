/*
 * Describes which ethernet interfaces are taken from an EOS switch and which values are read for
 * each one. A single definition takes its entries from the Interfaces command output. The name
 * field is passed as the identifying path, and entries are kept only where the hardware field
 * matches the ethernet type. Metrics from three commands are then layered on: Interfaces for link
 * settings and counters, LldpInterfaces for the LLDP receive and transmit flags, and
 * EthernetPortsPortChannelSummary for LACP membership and state. A final withMetrics call with no
 * command adds the shared INTERFACE_METRICS set. Each JsonBased metric gives an id, a display
 * label and a JSON path, and chained calls then refine it.
 */
package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command.Common.INTERFACE_METRICS
import com.garterel.arista.eos.client.Command.EthernetPortsPortChannelSummary
import com.garterel.arista.eos.client.Command.Interfaces
import com.garterel.arista.eos.client.Command.Interfaces.COMMON_METRICS
import com.garterel.arista.eos.client.Command.Interfaces.INTERFACE_COUNTERS
import com.garterel.arista.eos.client.Command.Interfaces.INTERFACE_KEY
import com.garterel.arista.eos.client.Command.Interfaces.INTERFACE_MEMBERSHIP
import com.garterel.arista.eos.client.Command.Interfaces.INTERFACE_STATISTICS
import com.garterel.arista.eos.client.Command.LldpInterfaces
import com.garterel.arista.eos.definition.EOSMetricDefinition.JsonBased
import com.garterel.exuno.common.ExUnoCategory.STATUS
import com.garterel.exuno.common.ExUnoCategory.USER_CONFIGURATION

/**
 * The filter compares the value at the hardware path with InterfaceTypes.ethernet.name, which is
 * the string "ethernet", so an entry whose hardware reads "fabric" matches FABRIC_INTERFACE
 * instead. The spread operator expands the COMMON_METRICS, INTERFACE_STATISTICS and
 * INTERFACE_COUNTERS arrays into the same argument list as the single metrics. A path with several
 * segments, such as lacpState then activity, addresses a nested field. Each asEnum list gives the
 * accepted values, for example duplexFull, duplexHalf or duplexUnknown for duplex_status. Only the
 * three enum metrics read from Interfaces are marked optional.
 */
val ETHERNET_INTERFACE =
    EOSResourceDefinition(
        ResourceType.EthernetInterface,
        Interfaces,
        listOf("name"),
        EOSResourceDefinition.TypeFilter.FieldValue(listOf("hardware"), InterfaceTypes.ethernet.name))
        .withMetrics(Interfaces,
            INTERFACE_KEY,
            *COMMON_METRICS,
            INTERFACE_MEMBERSHIP,
            *INTERFACE_STATISTICS,
            *INTERFACE_COUNTERS,
            JsonBased("duplex_status", "Duplex Status", listOf("duplex"))
                .asProperty()
                .asEnum("duplexFull", "duplexHalf", "duplexUnknown")
                .asOptional()
                .withCategory(STATUS)
                .withDescription("Duplex status of the ${ResourceType.EthernetInterface.labelSingular}."),
            JsonBased("auto_negotiation_state", "Auto-negotiation State", listOf("autoNegotiate"))
                .asProperty()
                .asEnum("failed", "negotiating", "off", "success", "unknown")
                .asOptional()
                .withCategory(STATUS)
                .withDescription("Current auto-negotiation state."),

            JsonBased("loopback_mode", "Loopback Mode", listOf("loopbackMode"))
                .asProperty()
                .asEnum("loopbackMac", "loopbackNone", "loopbackPhy", "loopbackPhyRemote")
                .asOptional()
                .withCategory(USER_CONFIGURATION)
                .withDescription("Loopback mode of the ${ResourceType.EthernetInterface.labelSingular}.")
        )
        .withMetrics(LldpInterfaces,
            JsonBased("lldp_receive_enabled", "LLDP Receive Enabled", listOf("rxEnabled"))
                .asBoolean()
                .asProperty()
                .withCategory(LLDP_CATEGORY)
                .withDescription("Indicates whether LLDP frames can be received from the ${ResourceType.EthernetInterface.labelSingular}."),
            JsonBased("lldp_transmit_enabled", "LLDP Transmit Enabled", listOf("txEnabled"))
                .asBoolean()
                .asProperty()
                .withCategory(LLDP_CATEGORY)
                .withDescription("Indicates whether LLDP frames can be sent from the ${ResourceType.EthernetInterface.labelSingular}."))
        .withMetrics(EthernetPortsPortChannelSummary,
            JsonBased("lacp_misconfiguration_status", "LACP Misconfiguration Status", listOf("lacpMisconfig", "status"))
                .asEnum("negotiation", "noAgg", "standby", "unknown", "mismatchAgg", "idle", "bundled")
                .withCategory(USER_CONFIGURATION)
                .withDescription("LACP Misconfiguration of this ${ResourceType.EthernetInterface.labelSingular}."),
            JsonBased("lag_member", "lagMember", listOf("lagMember"))
                .withCategory(STATUS)
                .asBoolean()
                .withDescription("Active member of the LAG."),
            JsonBased("link_down", "linkDown", listOf("linkDown"))
                .withCategory(STATUS)
                .asBoolean()
                .withDescription("Whether the interface is down."),
            JsonBased("suspended", "Suspended", listOf("suspended"))
                .withCategory(STATUS)
                .asBoolean()
                .withDescription("Interface is not active in the Port-Channel (wrong speed)."),
            JsonBased("activity", "Activity", listOf("lacpState", "activity"))
                .withCategory(LACP_STATE_CATEGORY)
                .asBoolean()
                .withDescription("LACP active or passive."),
            JsonBased("timeout", "Timeout", listOf("lacpState", "timeout"))
                .withCategory(LACP_STATE_CATEGORY)
                .asBoolean()
                .withDescription("LACP long (False) or short (True) timeout."),
            JsonBased("aggregation", "Aggregation", listOf("lacpState", "aggregation"))
                .withCategory(LACP_STATE_CATEGORY)
                .asBoolean()
                .withDescription("Link aggregateable or individual."),
            JsonBased("synchronization", "Synchronization", listOf("lacpState", "synchronization"))
                .withCategory(LACP_STATE_CATEGORY)
                .asBoolean()
                .withDescription("Link in sync with the correct LAG."),
            JsonBased("collecting", "Collecting", listOf("lacpState", "collecting"))
                .withCategory(LACP_STATE_CATEGORY)
                .asBoolean()
                .withDescription("Collection of incoming frames enabled."),
            JsonBased("distributing", "Distributing", listOf("lacpState", "distributing"))
                .withCategory(LACP_STATE_CATEGORY)
                .asBoolean()
                .withDescription("Distribution of outgoing frames enabled."),
            JsonBased("defaulted", "Defaulted", listOf("lacpState", "defaulted"))
                .withCategory(LACP_STATE_CATEGORY)
                .asBoolean()
                .withDescription("Using defaulted operational partner information."),
            JsonBased("expired", "Expired", listOf("lacpState", "expired"))
                .withCategory(LACP_STATE_CATEGORY)
                .asBoolean()
                .withDescription("Receive machine in expired state.")
        )
        .withMetrics(
            INTERFACE_METRICS
        )
