/*
 * Declares the closed set of EOS CLI commands the client can run, each a singleton Command holding
 * its CLI text, the shape of its JSON output and a revision number. The output shape says whether
 * the reply is one top-level object or a map of instances reached by a key path, with an optional
 * second map inside each instance. Several commands also own arrays of EOSMetricDefinition built
 * with the JsonBased fluent chain, each naming a label, a display name and either a JSON key path
 * or a value calculation function. Common.INTERFACE_METRICS pairs six commands with their arrays
 * so their metrics can be gathered at interface level, with SpanningTreeDetail contributing its
 * performance array followed by its configuration array.
 */
package com.garterel.arista.eos.client

import com.garterel.arista.eos.definition.EOSMetricDefinition
import com.garterel.arista.eos.definition.EOSMetricDefinition.InstanceId
import com.garterel.arista.eos.definition.EOSMetricDefinition.JsonBased
import com.garterel.arista.eos.definition.PHYSICAL_STATISTICS_CATEGORY
import com.garterel.arista.eos.definition.SECURITY_CATEGORY
import com.garterel.arista.eos.definition.SPANNING_TREE_CONFIGURATION_CATEGORY
import com.garterel.arista.eos.definition.SPANNING_TREE_PERFORMANCE_CATEGORY
import com.garterel.arista.eos.definition.SWITCHPORT_CATEGORY
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.vmware.reprlib.Repr

/**
 * Represents an arista eos cli command.
 */
sealed class Command(val commandString: String, val outputStructure: OutputStructure = OutputStructure.TopLevel, val revision: Int = 1) {

    /**
     * Built fresh on every read from commandString and revision. The template appends
     * _revision_N_execution_time, then each single hyphen or whitespace character becomes an
     * underscore, and the whole string is lowercased. For example, "show port-channel summary" at
     * revision 1 gives show_port_channel_summary_revision_1_execution_time. Runs of whitespace are
     * not collapsed, so two adjacent spaces would give two underscores. Two commands with the same
     * text and revision, such as EthernetPortsPortChannelSummary and PortChannelSummary, produce
     * the same value, and the regex is compiled again on each read.
     */
    internal val commandDurationMetricType : String
            get() = "${commandString}_revision_${revision}_execution_time".replace("[-\\s]".toRegex(), "_").lowercase()

    /**
     * Where the instances are found in the output of a command.
     */
    sealed class OutputStructure {
        // Output whose instances sit in a map reached by following pathToInstanceMap from the top
        // of the reply, one key per step. Every path in this file is a single key, such as
        // "interfaces". The property is open so that each data subclass can redeclare it in its
        // own primary constructor. This puts it into the equals, hashCode, toString and copy that
        // Kotlin generates for that subclass.
        sealed class Instanced(open val pathToInstanceMap: List<String>): OutputStructure() {
            /**
             * Two-level output: each instance found through pathToInstanceMap holds a further map
             * reached through pathToSubInstanceMap. Port channels holding "ports" and spanning
             * tree instances holding "interfaces" follow this form. Because it is a data class,
             * two Nested values with equal path lists compare equal.
             */
            data class Nested(
                override val pathToInstanceMap: List<String>,
                val pathToSubInstanceMap: List<String>
            ): Instanced(pathToInstanceMap)

            /**
             * Single-level output where the entries of the map at pathToInstanceMap are the
             * instances themselves, with no sub-instance map. Most instanced commands in this file
             * use this form.
             */
            data class Flat(
                override val pathToInstanceMap: List<String>
            ): Instanced(pathToInstanceMap)
        }

        // Output with no instance path. It is the default for Command's outputStructure, so any
        // command that names no structure, such as VersionDetail or SwitchForwardingMode, gets it.
        object TopLevel : OutputStructure()
    }


    /**
     * Commands
     */
    object EnvironmentCooling : Command("show environment cooling detail", OutputStructure.TopLevel)

    /**
     * Runs the same CLI text as PortChannelSummary but describes the output as Nested. Each entry
     * under "portChannels" is an instance whose "ports" map holds sub-instances. Since
     * commandString and revision both match PortChannelSummary, the two objects share one
     * commandDurationMetricType, show_port_channel_summary_revision_1_execution_time.
     */
    object EthernetPortsPortChannelSummary : Command(
        "show port-channel summary",
        outputStructure = OutputStructure.Instanced.Nested(
            pathToInstanceMap = listOf("portChannels"),
            pathToSubInstanceMap = listOf("ports")
        )
    )

    /**
     * Reads "show interfaces", whose entries under "interfaces" are the instances, and splits its
     * definitions into four separate sets: eleven general details and statuses, the lone optional
     * INTERFACE_MEMBERSHIP, four float rates under "interfaceStatistics", and thirteen counters
     * under "interfaceCounters". The three IP address entries use a value calculation function
     * instead of a path. Among the counters, input_discards, total_input_packets and
     * output_discards are optional, and the two octet counters carry no unit. Six counters and two
     * rates are flagged with asKpi(). None of these arrays appears in Common.INTERFACE_METRICS.
     */
    object Interfaces : Command(
        "show interfaces",
        outputStructure =  OutputStructure.Instanced.Flat(listOf("interfaces"))
    ) {
        // Used for the instanced field that will be included in all interface metrics.
        internal val INTERFACE_KEY = InstanceId(InstanceId.ApiType.Interface)

        // Metrics that are collected by default when discovering on an interface.
        internal val COMMON_METRICS: Array<EOSMetricDefinition> = arrayOf(
            JsonBased(
                label = "bandwidth",
                displayName = "Bandwidth",
                path = listOf("bandwidth")
            ).asProperty()
            .asInteger()
            .withCategory(ExUnoCategory.DETAILS)
            .withUnits(ExUnoUnit.BITS)
            .withDescription("The bandwidth that the interface can handle."),

            JsonBased(
                label = "burned_in_address",
                displayName = "Burned-in Address",
                path = listOf("burnedInAddress")
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("The burned-in address (BIA) of the interface."),

            JsonBased(
                label = "description",
                displayName = "Description",
                path = listOf("description")
            ).asProperty()
            .asString()
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("The configured interface description."),

            JsonBased(
                label = "forwarding_model",
                displayName = "Forwarding Model",
                path = listOf("forwardingModel")
            ).asProperty()
            .asEnum("bridged", "dataLink", "quietDataLink", "recirculation", "routed", "unauthorized")
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("Bridged: the interface can bridge packets but not route them. DataLink: the interface forwards packets given to it but is not participating in bridging or routing operations. QuietDataLink: the interface forwards packets but does not participate in bridging or routing and protocols do not run on this interface. Recirculation: the interface recirculates packets. Also, protocols do not run on this port. Routed: the interface can route packets. Unauthorized: the interface does not participate in bridging or routing and only EAPOL runs on this interface."),

            JsonBased(
                label = "interface_status",
                displayName = "Interface Status",
                path = listOf("interfaceStatus")
            ).asEnum("admin", "connected", "disabled", "errdisabled", "inactive", "maint-down", "notconnect", "uninitialized", "unknown")
            .withCategory(ExUnoCategory.STATUS)
            .withDescription("Connection status of the interface."),

            JsonBased(
                label = "line_protocol_status",
                displayName = "Line Protocol Status",
                path = listOf("lineProtocolStatus")
            ).asEnum("dormant", "down", "lowerLayerDown", "notPresent", "testing", "unknown", "up")
            .withCategory(ExUnoCategory.STATUS)
            .withDescription("Line protocol status."),

            JsonBased(
                label = "mtu",
                displayName = "MTU",
                path = listOf("mtu")
            ).asProperty()
            .asInteger()
            .withCategory(ExUnoCategory.DETAILS)
            .withUnits(ExUnoUnit.BYTES)
            .withDescription("The size of the largest packet that the interface can transmit."),

            JsonBased(
                label = "physical_address",
                displayName = "Physical Address",
                path = listOf("physicalAddress")
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("Physical layer address of the interface."),

            // Joins the primary address of every interface address entry.
            JsonBased(
                label = "primary_ipv4_addresses",
                displayName = "Primary IPv4 Addresses",
                valueCalculationFunction = primaryIpv4AddressesMetric
            ).asProperty()
            .asString()
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("Primary IPv4 addresses for this interface."),

            // Joins the secondary addresses of every interface address entry.
            JsonBased(
                label = "secondary_ipv4_addresses",
                displayName = "Secondary IPv4 Addresses",
                valueCalculationFunction = SecondaryIpv4AddressesMetric
            ).asProperty()
            .asString()
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("Secondary IPv4 addresses for this interface."),

            // Joins the global-unicast IPv6 addresses of the interface.
            JsonBased(
                label = "global_unicast_ipv6_addresses",
                displayName = "Global-unicast IPv6 Addresses",
                valueCalculationFunction = GlobalUnicastIpv6AddressesMetric()
            ).asProperty()
            .asOptional()
            .asString()
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("Global-unicast IPv6 addresses for this interface.")
        )

        // Interface membership is optional and kept apart from the common metrics.
        internal val INTERFACE_MEMBERSHIP = JsonBased(
            label = "interface_membership",
            displayName = "Interface Membership",
            path = listOf("interfaceMembership")
        ).asProperty()
            .asString()
            .asOptional()
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("Shows whether the interface is part of a monitor destination or a Port-channel.")

        // Statistics that are collected by default when discovering on an interface.
        internal val INTERFACE_STATISTICS: Array<EOSMetricDefinition> = arrayOf(
            JsonBased(
                label = "input_rate",
                displayName = "Input Rate",
                path = listOf(
                    "interfaceStatistics",
                    "inBitsRate"
                )
            ).asFloat()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.BITS_PER_SECOND)
            .asKpi()
            .withDescription("Input data rate."),

            JsonBased(
                label = "input_packets_rate",
                displayName = "Input Packets Rate",
                path = listOf(
                    "interfaceStatistics",
                    "inPktsRate"
                )
            ).asFloat()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS_PER_SECOND)
            .withDescription("Input packets rate."),

            JsonBased(
                label = "output_rate",
                displayName = "Output Rate",
                path = listOf(
                    "interfaceStatistics",
                    "outBitsRate"
                )
            ).asFloat()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.BITS_PER_SECOND)
            .asKpi()
            .withDescription("Output data rate."),

            JsonBased(
                label = "output_packets_rate",
                displayName = "Output Packets Rate",
                path = listOf(
                    "interfaceStatistics",
                    "outPktsRate"
                )
            ).asFloat()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS_PER_SECOND)
            .withDescription("Output packets rate.")
        )

        // Counters that are collected by default when discovering on an interface.
        internal val INTERFACE_COUNTERS: Array<EOSMetricDefinition> = arrayOf(
            JsonBased(
                label = "input_octets",
                displayName = "Input Octets",
                path = listOf(
                    "interfaceCounters",
                    "inOctets"
                )
            ).asCounter()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .asKpi()
            .withDescription("Input octets."),

            JsonBased(
                label = "input_unicast_packets",
                displayName = "Input Unicast Packets",
                path = listOf(
                    "interfaceCounters",
                    "inUcastPkts"
                )
            ).asCounter()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS)
            .withDescription("Input unicast packets."),

            JsonBased(
                label = "input_multicast_packets",
                displayName = "Input Multicast Packets",
                path = listOf(
                    "interfaceCounters",
                    "inMulticastPkts"
                )
            ).asCounter()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS)
            .withDescription("Input multicast packets."),

            JsonBased(
                label = "input_broadcast_packets",
                displayName = "Input Broadcast Packets",
                path = listOf(
                    "interfaceCounters",
                    "inBroadcastPkts"
                )
            ).asCounter()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS)
            .withDescription("Input broadcast packets."),

            JsonBased(
                label = "input_discards",
                displayName = "Input Discards",
                path = listOf(
                    "interfaceCounters",
                    "inDiscards"
                )
            ).asCounter()
            .asOptional()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS)
            .asKpi()
            .withDescription("Input packets with errors."),

            JsonBased(
                label = "total_input_packets",
                displayName = "Total Input Packets",
                path = listOf(
                    "interfaceCounters",
                    "inTotalPkts"
                )
            ).asCounter()
            .asOptional()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS)
            .withDescription("Input packets. Since 4.20.0."),

            JsonBased(
                label = "output_octets",
                displayName = "Output Octets",
                path = listOf(
                    "interfaceCounters",
                    "outOctets"
                )
            ).asCounter()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .asKpi()
            .withDescription("Output octets."),

            JsonBased(
                label = "output_unicast_packets",
                displayName = "Output Unicast Packets",
                path = listOf(
                    "interfaceCounters",
                    "outUcastPkts"
                )
            ).asCounter()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS)
            .withDescription("Output unicast packets."),

            JsonBased(
                label = "output_multicast_packets",
                displayName = "Output Multicast Packets",
                path = listOf(
                    "interfaceCounters",
                    "outMulticastPkts"
                )
            ).asCounter()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS)
            .withDescription("Output multicast packets."),

            JsonBased(
                label = "output_broadcast_packets",
                displayName = "Output Broadcast Packets",
                path = listOf(
                    "interfaceCounters",
                    "outBroadcastPkts"
                )
            ).asCounter()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS)
            .withDescription("Output broadcast packets."),

            JsonBased(
                label = "output_discards",
                displayName = "Output Discards",
                path = listOf(
                    "interfaceCounters",
                    "outDiscards"
                )
            ).asCounter()
            .asOptional()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.PACKETS)
            .asKpi()
            .withDescription("Output packets with errors."),

            JsonBased(
                label = "total_input_errors",
                displayName = "Total Input Errors",
                path = listOf(
                    "interfaceCounters",
                    "totalInErrors"
                )
            ).asCounter()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.ERRORS)
            .asKpi()
            .withDescription("Total number of input errors."),

            JsonBased(
                label = "total_output_errors",
                displayName = "Total Output Errors",
                path = listOf(
                    "interfaceCounters",
                    "totalOutErrors"
                )
            ).asCounter()
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withUnits(ExUnoUnit.ERRORS)
            .asKpi()
            .withDescription("Total number of output errors.")
        )

        /**
         * Builds the text logged alongside a JsonException for one interface metric. Only the
         * definition's typeLabel varies, passed through Repr.repr before being embedded, so the
         * message names the metric but not the interface. The string is built eagerly on every
         * call.
         */
        internal fun getJsonExceptionMessage(metricDefinition: MetricDefinition): String = "Encountered a JsonException when attempting to determine the ${Repr.repr(metricDefinition.typeLabel)} metric on an interface."

        // The message is only built when the logger renders it.
        private inline fun traceWithThrowable(noinline block: () -> String, throwable: Throwable) {
            // block is captured inside an object expression, which an inline lambda parameter
            // cannot be, so it must be noinline. That object is handed to ExUnoLogger.trace
            // together with throwable, in place of a ready-made string.
            ExUnoLogger.trace(object {
                // Every call to toString runs block again, so the text is rebuilt each time the
                // object is rendered, and never if it is not.
                override fun toString(): String = block()
            }, throwable)
        }
    }

    /**
     * Reads "show interfaces switchport", whose instances sit under "switchports". All sixteen
     * definitions in COMMON_METRICS are optional and use SWITCHPORT_CATEGORY. One reads "enabled"
     * directly, twelve read keys inside "switchportInfo", and three build their text through a
     * value calculation function. Common.INTERFACE_METRICS pairs this array with this command.
     */
    object InterfacesSwitchport : Command(
        "show interfaces switchport",
        outputStructure = OutputStructure.Instanced.Flat(listOf("switchports"))
    ) {

        // Metrics collected on the switchport of an interface.
        internal val COMMON_METRICS: Array<EOSMetricDefinition> = arrayOf(
            JsonBased(
                label = "switchport_enabled",
                displayName = "Switchport Enabled",
                path = listOf("enabled")
            ).asBoolean()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Whether switchport is enabled."),

            JsonBased(
                label = "switchport_mode",
                displayName = "Switchport Mode",
                path = listOf(
                    "switchportInfo",
                    "mode"
                )
            ).asEnum("access", "dot1qTunnel", "tap", "tool", "trunk")
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Administrative or operational mode of the switchport."),

            JsonBased(
                label = "mac_address_learning_enabled",
                displayName = "MAC Address Learning Enabled",
                path = listOf(
                    "switchportInfo",
                    "macLearning"
                )
            ).asBoolean()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Whether MAC address learning is enabled."),

            JsonBased(
                label = "tpid",
                displayName = "TPID",
                path = listOf(
                    "switchportInfo",
                    "tpid"
                )
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Dot1q ethertype/Tag protocol ID in hex."),

            JsonBased(
                label = "tpid_active",
                displayName = "TPID Active",
                path = listOf(
                    "switchportInfo",
                    "tpidStatus"
                )
            ).asBoolean()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Whether tpid is active or not."),

            JsonBased(
                label = "access_vlan_id",
                displayName = "Access VLAN ID",
                path = listOf(
                    "switchportInfo",
                    "accessVlanId"
                )
            ).asProperty()
            .asInteger()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Access VLAN ID."),

            JsonBased(
                label = "access_vlan_name",
                displayName = "Access VLAN Name",
                path = listOf(
                    "switchportInfo",
                    "accessVlanName"
                )
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Access VLAN name."),

            JsonBased(
                label = "trunking_native_vlan_id",
                displayName = "Trunking Native VLAN ID",
                path = listOf(
                    "switchportInfo",
                    "trunkingNativeVlanId"
                )
            ).asProperty()
            .asInteger()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Trunking native mode VLAN ID."),

            JsonBased(
                label = "trunking_native_vlan_name",
                displayName = "Trunking Native VLAN Name",
                path = listOf(
                    "switchportInfo",
                    "trunkingNativeVlanName"
                )
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Trunking native mode VLAN name."),

            JsonBased(
                label = "private_vlan_mapping",
                displayName = "Private VLAN Mapping",
                path = listOf(
                    "switchportInfo",
                    "privateVlanMapping"
                )
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Administrative private VLANs mapped to the switchport. Represented in canonical form."),

            JsonBased(
                label = "trunk_allowed_vlans",
                displayName = "Trunk Allowed VLANs",
                path = listOf(
                    "switchportInfo",
                    "trunkAllowedVlans"
                )
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Allowed trunk VLANs on the switchport. Represented in canonical form. For eg: ( 2-40,70,100-200 ), ALL(1-4094), NONE etc."),

            JsonBased(
                label = "static_allowed_vlans",
                displayName = "Static Allowed VLANs",
                path = listOf(
                    "switchportInfo",
                    "staticAllowedVlans"
                )
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Static VLANs out of the allowed trunk VLANs on the switchport. Represented in canonical form."),

            // Joins each process name with its dynamic VLANs.
            JsonBased(
                label = "dynamic_allowed_vlans",
                displayName = "Dynamic Allowed VLANs",
                valueCalculationFunction = DynamicAllowedVlansMetric
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("A mapping between a process name and dynamic VLANs out of the allowed trunk VLANs on the switchport. Represented in canonical form."),

            // Joins the static trunk group names.
            JsonBased(
                label = "static_trunk_groups",
                displayName = "Static Trunk Groups",
                valueCalculationFunction = StaticTrunkGroupsMetric
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("List of static trunk group names."),

            // Joins the dynamic trunk group names.
            JsonBased(
                label = "dynamic_trunk_groups",
                displayName = "Dynamic Trunk Groups",
                valueCalculationFunction = DynamicTrunkGroupsMetric
            ).asProperty()
            .asString()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("List of dynamic trunk group names."),

            JsonBased(
                label = "source_port_filter_mode",
                displayName = "Source Port Filter Mode",
                path = listOf(
                    "switchportInfo",
                    "sourceportFilterMode"
                )
            ).asEnum("disabled", "enabled")
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Whether source interface filtering is disabled or not."),
        )
    }

    /**
     * Reads "show interfaces transceiver detail". Each entry under "interfaces" is an instance,
     * and Common.INTERFACE_METRICS pairs COMMON_METRICS with this command.
     */
    object InterfacesTransceiverDetail : Command(
        "show interfaces transceiver detail",
        outputStructure = OutputStructure.Instanced.Flat(listOf("interfaces"))
    ) {
        /**
         * Ten definitions. The serial number and media type are required strings, narrow_band is
         * an optional boolean, and update_time is a required string under STATUS. The remaining
         * six are optional float readings under PHYSICAL_STATISTICS_CATEGORY. Temperature, voltage
         * and transmit bias carry Celsius, volt and milliampere units, while the three power
         * readings carry no unit.
         */
        internal val COMMON_METRICS: Array<EOSMetricDefinition> = arrayOf(
            JsonBased(
                label = "vendor_serial_number",
                displayName = "Vendor Serial Number",
                path = listOf("vendorSn")
            ).asProperty()
            .asString()
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("Transceiver serial number."),

            JsonBased(
                label = "media_type",
                displayName = "Media Type",
                path = listOf("mediaType")
            ).asProperty()
            .asString()
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("Media type of the transceiver."),

            JsonBased(
                label = "narrow_band",
                displayName = "Narrow Band",
                path = listOf("narrowBand")
            ).asProperty()
            .asBoolean()
            .asOptional()
            .withCategory(ExUnoCategory.DETAILS)
            .withDescription("Narrow band transceiver."),

            JsonBased(
                label = "update_time",
                displayName = "Update Time",
                path = listOf("updateTime")
            ).asString()
            .withCategory(ExUnoCategory.STATUS)
            .withDescription("Last update time in UTC."),

            JsonBased(
                label = "temperature",
                displayName = "Temperature",
                path = listOf("temperature")
            ).asFloat()
            .asOptional()
            .withUnits(ExUnoUnit.CELSIUS)
            .withCategory(PHYSICAL_STATISTICS_CATEGORY)
            .withDescription("Temperature of the transceiver."),

            JsonBased(
                label = "voltage",
                displayName = "Voltage",
                path = listOf("voltage")
            ).asFloat()
            .asOptional()
            .withUnits(ExUnoUnit.VOLTS)
            .withCategory(PHYSICAL_STATISTICS_CATEGORY)
            .withDescription("Voltage of the transceiver."),

            JsonBased(
                label = "transmit_bias",
                displayName = "Transmit Bias",
                path = listOf("txBias")
            ).asFloat()
            .asOptional()
            .withUnits(ExUnoUnit.MILLIAMPERES)
            .withCategory(PHYSICAL_STATISTICS_CATEGORY)
            .withDescription("Transmit bias of the transceiver."),

            JsonBased(
                label = "transmit_power",
                displayName = "Transmit Power",
                path = listOf("txPower")
            ).asFloat()
            .asOptional()
            .withCategory(PHYSICAL_STATISTICS_CATEGORY)
            .withDescription("Transmit power of the transceiver."),

            JsonBased(
                label = "receive_power",
                displayName = "Receive Power",
                path = listOf("rxPower")
            ).asFloat()
            .asOptional()
            .withCategory(PHYSICAL_STATISTICS_CATEGORY)
            .withDescription("Receive power of the transceiver."),

            JsonBased(
                label = "total_receive_power",
                displayName = "Total Receive Power",
                path = listOf("totalRxPower")
            ).asFloat()
            .asOptional()
            .withCategory(PHYSICAL_STATISTICS_CATEGORY)
            .withDescription("Total receive power of the transceiver."),

        )
    }

    /**
     * Reads "show interfaces trunk", taking each entry under "trunks" as an instance.
     * Common.INTERFACE_METRICS pairs COMMON_METRICS with this command.
     */
    object InterfacesTrunk : Command(
        "show interfaces trunk",
        outputStructure = OutputStructure.Instanced.Flat(listOf("trunks"))
    ) {
        /**
         * Three optional definitions in SWITCHPORT_CATEGORY: port_mode, an enum with six values;
         * link_status, an enum with three; and native_vlan, an integer. None of the three chains
         * calls asProperty().
         */
        internal val COMMON_METRICS: Array<EOSMetricDefinition> = arrayOf(
            JsonBased(
                label = "port_mode",
                displayName = "Port Mode",
                path = listOf("portMode")
            ).asEnum("tap", "tool", "routed", "access", "dot1qTunnel", "trunk")
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Port mode of the trunk."),

            JsonBased(
                label = "link_status",
                displayName = "Link Status",
                path = listOf("linkStatus")
            ).asEnum("down", "nonTrunking", "trunking")
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Trunk link status for the interface."),

            JsonBased(
                label = "native_vlan",
                displayName = "Native VLAN",
                path = listOf("nativeVlan")
            ).asInteger()
            .asOptional()
            .withCategory(SWITCHPORT_CATEGORY)
            .withDescription("Native VLAN of the trunk.")
        )
    }

    /**
     * Top-level command with the default revision 1. Its duration metric type is
     * show_lacp_sys_id_detailed_revision_1_execution_time, since the hyphen in sys-id also becomes
     * an underscore.
     */
    object LacpSysId : Command("show lacp sys-id detailed", OutputStructure.TopLevel)

    /**
     * Shares the text "show lldp" and revision 1 with LldpInterfaces, so both map to
     * show_lldp_revision_1_execution_time. This object describes the output as a single top-level
     * object.
     */
    object LldpSwitch : Command("show lldp", OutputStructure.TopLevel)

    /**
     * Same CLI text and revision as LldpSwitch, but here the entries under "lldpInterfaces" are
     * instances. Only the output structure tells the two objects apart.
     */
    object LldpInterfaces : Command("show lldp", outputStructure = OutputStructure.Instanced.Flat(listOf("lldpInterfaces")))

    /**
     * Top-level command with the default revision. Its duration metric type is
     * show_lldp_local_info_revision_1_execution_time.
     */
    object LldpLocalInfo : Command("show lldp local-info", OutputStructure.TopLevel)

    /**
     * Top-level command with the default revision. Its duration metric type is
     * show_lldp_neighbors_detail_revision_1_execution_time.
     */
    object LldpNeighbors : Command("show lldp neighbors detail", OutputStructure.TopLevel)

    /**
     * Reads per-interface maintenance data, with each entry under "interfaces" as an instance.
     * Common.INTERFACE_METRICS pairs COMMON_METRICS with this command.
     */
    object MaintenanceInterfaceDetail : Command(
        "show maintenance interface detail",
        outputStructure = OutputStructure.Instanced.Flat(listOf("interfaces"))
    ) {
        /**
         * Two required enum statuses under STATUS. The operational state accepts seven values and
         * the admin state only two, "active" and "underMaintenance", both of which also appear in
         * the operational list.
         */
        internal val COMMON_METRICS: Array<EOSMetricDefinition> = arrayOf(
            JsonBased(
                label = "maintenance_state",
                displayName = "Maintenance State",
                path = listOf("state")
            ).asEnum("init", "underMaintenance", "failedEnter", "maintenanceModeEnter", "active", "maintenanceModeExit", "failedExit")
            .withCategory(ExUnoCategory.STATUS)
            .withDescription("Maintenance operational state of this interface."),

            JsonBased(
                label = "maintenance_admin_state",
                displayName = "Maintenance Admin State",
                path = listOf("adminState")
            ).asEnum("active", "underMaintenance")
            .withCategory(ExUnoCategory.STATUS)
            .withDescription("Maintenance admin state of this interface.")
        )
    }

    /**
     * Flat view of "show port-channel detailed": each entry under "portChannels" is an instance,
     * with no sub-instance map and no metric arrays of its own.
     */
    object PortChannelDetailed : Command(
        "show port-channel detailed",
        outputStructure = OutputStructure.Instanced.Flat(listOf("portChannels"))
    )

    /**
     * Flat counterpart of EthernetPortsPortChannelSummary over the same command text, where only
     * the port channels themselves are instances. The shared text and revision give both objects
     * the same duration metric type.
     */
    object PortChannelSummary : Command(
        "show port-channel summary",
        outputStructure = OutputStructure.Instanced.Flat(listOf("portChannels"))
    )

    /**
     * Reads "show port-security interface", with instances under "interfaces". Unlike the other
     * metric arrays in this file, COMMON_METRICS has no internal modifier, so it is visible
     * outside the module. Most definitions read a single top-level key. The last six read
     * macAddress, vlan and time from the nested lastChangeDetails and lastViolationDetails objects
     * and are optional. allowed_addresses is derived through a value calculation function rather
     * than a path.
     */
    object PortSecurityInterface : Command("show port-security interface", outputStructure = OutputStructure.Instanced.Flat(listOf("interfaces"))) {
        /**
         * Paired with PortSecurityInterface in Common.INTERFACE_METRICS. allowed_addresses joins the
         * sorted "allowedAddresses" strings. A missing array gives null.
         */
        val COMMON_METRICS: Array<EOSMetricDefinition> = arrayOf(
            JsonBased(
                label = "port_security_enabled",
                displayName = "Port Security Enabled",
                path = listOf("portSecurityEnabled")
            ).asProperty()
            .withCategory(SECURITY_CATEGORY)
            .asBoolean()
            .withDescription("Is port security enabled."),

            JsonBased(
                label = "port_status",
                displayName = "Port Status",
                path = listOf("portStatus")
            ).withCategory(SECURITY_CATEGORY)
            .asEnum("secure-up", "secure-down", "secure-shutdown", "secure-protected")
            .withDescription("The status of the interface under port security."),

            JsonBased(
                label = "violation_mode",
                displayName = "Violation Mode",
                path = listOf("violationMode")
            ).asProperty()
            .withCategory(SECURITY_CATEGORY)
            .asEnum("protect","none","shutdown")
            .withDescription("Action port security will take to stop a violation."),

            JsonBased(
                label = "maximum_mac_addresses",
                displayName = "Maximum MAC Addresses",
                path = listOf("maxMacAddresses")
            ).asProperty()
            .withCategory(SECURITY_CATEGORY)
            .asInteger()
            .withDescription("Maximum MAC addresses allowed on the interface."),

            JsonBased(
                label = "aging_time",
                displayName = "Aging Time",
                path = listOf("agingTime")
            ).asProperty()
            .withCategory(SECURITY_CATEGORY)
            .withUnits(ExUnoUnit.MINUTES)
            .asInteger()
            .withDescription("Time before addresses age out."),

            JsonBased(
                label = "aging_type",
                displayName = "Aging Type",
                path = listOf("agingType")
            ).asProperty()
            .withCategory(SECURITY_CATEGORY)
            .asString()
            .withDescription("Criteria for an address aging."),

            JsonBased(
                label = "secure_static_address_aging",
                displayName = "Secure Static Address Aging",
                path = listOf("secureStaticAddressAging")
            ).asProperty()
            .withCategory(SECURITY_CATEGORY)
            .asString()
            .withDescription("Are Secure Static addresses allowed to age."),

            JsonBased(
                label = "total_mac_addresses",
                displayName = "Total MAC Addresses",
                path = listOf("totalMacAddresses")
            ).withCategory(SECURITY_CATEGORY)
            .asInteger()
            .asOptional()
            .withDescription("Number of addresses learned on the interface."),

            JsonBased(
                label = "configured_mac_addresses",
                displayName = "Configured MAC Addresses",
                path = listOf("configuredMacAddresses")
            ).withCategory(SECURITY_CATEGORY)
            .asInteger()
            .asOptional()
            .withDescription("Number of configured MAC addresses on the interface."),

            JsonBased(
                label = "address_changes",
                displayName = "Address Changes",
                path = listOf("addressChanges")
            ).withCategory(SECURITY_CATEGORY)
            .asInteger()
            .asOptional()
            .withDescription("Number of learn/move/age events on the interface."),

            JsonBased(
                label = "security_violation_count",
                displayName = "Security Violation Count",
                path = listOf("securityViolationCount")
            ).withCategory(SECURITY_CATEGORY)
            .asInteger()
            .asOptional()
            .withDescription("Number of security violations on the interface."),

            JsonBased(
                label = "log_addresses_after_limit",
                displayName = "Log Addresses After Limit",
                path = listOf("logAddrsAfterLimit")
            ).withCategory(SECURITY_CATEGORY)
            .asEnum("disabled", "Enabled")
            .withDescription("Log new addresses seen past limit in protect mode."),

            // Joins each allowed address as Address:VlanId.
            JsonBased(
                label = "allowed_addresses",
                displayName = "Allowed Addresses",
                valueCalculationFunction = AllowedAddressesMetric
            ).asProperty()
            .withCategory(SECURITY_CATEGORY)
            .asString()
            .asOptional()
            .withDescription("Which Address:VlanId are allowed in protect mode."),

            JsonBased(
                label = "last_change_mac_address",
                displayName = "Last Change MAC Address",
                path = listOf("lastChangeDetails", "macAddress")
            ).withCategory(SECURITY_CATEGORY)
            .asString()
            .asOptional()
            .withDescription("Last changed source MAC address."),

            JsonBased(
                label = "last_change_vlan",
                displayName = "Last Change Vlan",
                path = listOf("lastChangeDetails", "vlan")
            ).withCategory(SECURITY_CATEGORY)
            .asString()
            .asOptional()
            .withDescription("Last changed source VLAN for the MAC address."),

            JsonBased(
                label = "last_change_time",
                displayName = "Last Change Time",
                path = listOf("lastChangeDetails", "time")
            ).withCategory(SECURITY_CATEGORY)
            .asString()
            .asOptional()
            .withDescription("Time when the last change occurred."),

            JsonBased(
                label = "last_violation_mac_address",
                displayName = "Last Violation MAC Address",
                path = listOf("lastViolationDetails", "macAddress")
            ).withCategory(SECURITY_CATEGORY)
            .asString()
            .asOptional()
            .withDescription("Last violation MAC address."),

            JsonBased(
                label = "last_violation_vlan",
                displayName = "Last Violation Vlan",
                path = listOf("lastViolationDetails", "vlan")
            ).withCategory(SECURITY_CATEGORY)
            .asString()
            .asOptional()
            .withDescription("Last violation VLAN for the MAC address."),

            JsonBased(
                label = "last_violation_time",
                displayName = "Last Violation Time",
                path = listOf("lastViolationDetails", "time")
            ).withCategory(SECURITY_CATEGORY)
            .asString()
            .asOptional()
            .withDescription("Time when the last violation occurred.")
        )
    }

    /**
     * Uses TopLevel output by default. revision is passed explicitly as 1, the same as the
     * default, so its duration metric type is show_service_vxlan_status_revision_1_execution_time.
     */
    object ServiceVxlanStatus : Command("show service vxlan status", revision = 1)

    /**
     * Each entry under "instances" is a spanning tree instance, read flat without the
     * per-interface map that SpanningTreeDetail uses. The duration metric type is
     * show_spanning_tree_root_detail_revision_1_execution_time.
     */
    object SpanningTreeRootDetail : Command(
        "show spanning-tree root detail",
        outputStructure = OutputStructure.Instanced.Flat(listOf("instances"))
    )

    /**
     * Nested output: each entry under "spanningTreeInstances" holds an "interfaces" map of
     * sub-instances. Common.INTERFACE_METRICS joins SPANNING_TREE_PERFORMANCE and
     * SPANNING_TREE_CONFIGURATION with the array + operator. That operator builds a new array,
     * with the five performance counters first and the seventeen configuration entries after them.
     */
    object SpanningTreeDetail : Command(
        "show spanning-tree detail",
        outputStructure = OutputStructure.Instanced.Nested(
            pathToInstanceMap = listOf("spanningTreeInstances"),
            pathToSubInstanceMap = listOf("interfaces")
        )
    ) {
        /**
         * Seventeen definitions. The first seven read keys directly and are built with
         * asProperty(), and is_edge_port is an optional boolean. The remaining nine read under
         * "detail". The three path costs go one level deeper, into "designatedPathCost", and are
         * optional; for example, root_path_cost follows detail, then designatedPathCost, then
         * cost.
         */
        internal val SPANNING_TREE_CONFIGURATION: Array<EOSMetricDefinition> = arrayOf(
            JsonBased(
                label = "role",
                displayName = "Role",
                path = listOf("role")
            ).asProperty()
            .asEnum("backup", "alternate", "designated", "disabled", "master", "root")
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Spanning tree port role."),

                JsonBased(
                    label = "state",
                    displayName = "State",
                    path = listOf("state")
                ).asProperty()
                .asEnum("discarding", "forwarding", "learning")
                .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
                .withDescription("Spanning tree port state."),

            JsonBased(
                label = "cost",
                displayName = "Cost",
                path = listOf("cost")
            ).asProperty()
            .asInteger()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Spanning tree path cost."),

            JsonBased(
                label = "priority",
                displayName = "Priority",
                path = listOf("priority")
            ).asProperty()
            .asInteger()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Spanning tree port priority."),

            JsonBased(
                label = "port_number",
                displayName = "Port Number",
                path = listOf("portNumber")
            ).asProperty()
            .asInteger()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Port number."),

            JsonBased(
                label = "link_type",
                displayName = "Link Type",
                path = listOf("linkType")
            ).asProperty()
            .asEnum("shared", "p2p")
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Spanning tree link type."),

            JsonBased(
                label = "boundary_type",
                displayName = "Boundary Type",
                path = listOf("boundaryType")
            ).asProperty()
            .asEnum("none", "stp", "mstpRegionPvst", "mstpRegion")
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Spanning tree boundary type."),

            JsonBased(
                label = "is_edge_port",
                displayName = "Is Edge Port",
                path = listOf("isEdgePort")
            ).asBoolean()
            .asOptional()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Whether this port is an edge port."),

            JsonBased(
                label = "designated_root_priority",
                displayName = "Designated Root Priority",
                path = listOf("detail", "designatedRootPriority"),
            ).asInteger()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Priority of designated root bridge."),

            JsonBased(
                label = "designated_root_address",
                displayName = "Designated Root Address",
                path = listOf("detail", "designatedRootAddress"),
            ).asString()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Address of designated root bridge."),

            JsonBased(
                label = "designated_bridge_priority",
                displayName = "Designated Bridge Priority",
                path = listOf("detail", "designatedBridgePriority"),
            ).asInteger()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Priority of designated bridge."),

            JsonBased(
                label = "designated_bridge_address",
                displayName = "Designated Bridge Address",
                path = listOf("detail", "designatedBridgeAddress"),
            ).asString()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Address of designated bridge."),

            JsonBased(
                label = "designated_port_priority",
                displayName = "Designated Port Priority",
                path = listOf("detail", "designatedPortPriority"),
            ).asInteger()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Priority of designated port."),

            JsonBased(
                label = "designated_port_number",
                displayName = "Designated Port Number",
                path = listOf("detail", "designatedPortNumber"),
            ).asInteger()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Port number of designated port."),

            JsonBased(
                label = "root_path_cost",
                displayName = "Root Path Cost",
                path = listOf("detail", "designatedPathCost", "cost"),
            ).asInteger()
            .asOptional()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Root Path Cost."),

            JsonBased(
                label = "internal_root_path_cost",
                displayName = "Internal Root Path Cost",
                path = listOf("detail", "designatedPathCost", "internalCost"),
            ).asInteger()
            .asOptional()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("Root Path Cost."),

            JsonBased(
                label = "external_root_path_cost",
                displayName = "External Root Path Cost",
                path = listOf("detail", "designatedPathCost", "externalCost"),
            ).asInteger()
            .asOptional()
            .withCategory(SPANNING_TREE_CONFIGURATION_CATEGORY)
            .withDescription("External Root Path Cost.")
        )

        /**
         * Five required counters, each read from detail, then counters, and filed under
         * SPANNING_TREE_PERFORMANCE_CATEGORY. None has a unit or a KPI flag.
         */
        internal val SPANNING_TREE_PERFORMANCE: Array<EOSMetricDefinition> = arrayOf(
            JsonBased(
                label = "bpdu_other_error",
                displayName = "BPDU Other Error",
                path = listOf(
                    "detail",
                    "counters",
                    "bpduOtherError"
                )
            ).asCounter()
            .withCategory(SPANNING_TREE_PERFORMANCE_CATEGORY)
            .withDescription("Bridge protocol data units other error."),

            JsonBased(
                label = "bpdu_rate_limit_count",
                displayName = "BPDU Rate Limit Count",
                path = listOf(
                    "detail",
                    "counters",
                    "bpduRateLimitCount"
                )
            ).asCounter()
            .withCategory(SPANNING_TREE_PERFORMANCE_CATEGORY)
            .withDescription("Bridge protocol data units rate limit count."),

            JsonBased(
                label = "bpdu_received",
                displayName = "BPDU Received",
                path = listOf(
                    "detail",
                    "counters",
                    "bpduReceived"
                )
            ).asCounter()
            .withCategory(SPANNING_TREE_PERFORMANCE_CATEGORY)
            .withDescription("Bridge protocol data units received."),

            JsonBased(
                label = "bpdu_sent",
                displayName = "BPDU Sent",
                path = listOf(
                    "detail",
                    "counters",
                    "bpduSent"
                )
            ).asCounter()
            .withCategory(SPANNING_TREE_PERFORMANCE_CATEGORY)
            .withDescription("Bridge protocol data units sent."),

            JsonBased(
                label = "bpdu_tagged_error",
                displayName = "BPDU Tagged Error",
                path = listOf(
                    "detail",
                    "counters",
                    "bpduTaggedError"
                )
            ).asCounter()
            .withCategory(SPANNING_TREE_PERFORMANCE_CATEGORY)
            .withDescription("Bridge protocol data units tagged error.")
        )
    }

    /**
     * Uses both defaults, TopLevel output and revision 1, giving
     * show_switch_forwarding_mode_revision_1_execution_time.
     */
    object SwitchForwardingMode : Command("show switch forwarding-mode")

    /**
     * Uses both defaults, giving the duration metric type
     * show_version_detail_revision_1_execution_time.
     */
    object VersionDetail : Command("show version detail")

    /**
     * Each entry under "vlans" is an instance. The hyphen in configured-ports makes the duration
     * metric type show_vlan_configured_ports_revision_1_execution_time.
     */
    object VlanConfiguredPorts : Command(
        "show vlan configured-ports",
        outputStructure = OutputStructure.Instanced.Flat(listOf("vlans"))
    )

    /**
     * Each entry under "trunkGroups" is an instance. The command text yields
     * show_vlan_trunk_group_revision_1_execution_time.
     */
    object VlanTrunkGroup : Command(
        "show vlan trunk group",
        outputStructure = OutputStructure.Instanced.Flat(listOf("trunkGroups"))
    )

    /**
     * Revision 2 with TopLevel output. In this file revision is read only by
     * commandDurationMetricType, which here gives
     * show_vmtracer_vm_detail_revision_2_execution_time.
     */
    object VmTracerVmDetail : Command("show vmtracer vm detail", revision = 2)

    /**
     * Revision 2 with TopLevel output, giving
     * show_vxlan_counters_software_revision_2_execution_time as its duration metric type.
     */
    object VxlanCountersSoftware : Command("show vxlan counters software", revision = 2)


    /**
     * Common Commands
     **/
    object Common {
        // Combining the metrics from various commands so that common metrics can be collected at an interface level.
        internal val INTERFACE_METRICS = listOf<Pair<Command, Array<EOSMetricDefinition>> >(
            Pair(MaintenanceInterfaceDetail, MaintenanceInterfaceDetail.COMMON_METRICS),
            Pair(InterfacesTransceiverDetail, InterfacesTransceiverDetail.COMMON_METRICS),
            Pair(SpanningTreeDetail, SpanningTreeDetail.SPANNING_TREE_PERFORMANCE + SpanningTreeDetail.SPANNING_TREE_CONFIGURATION),
            Pair(InterfacesSwitchport, InterfacesSwitchport.COMMON_METRICS),
            Pair(InterfacesTrunk, InterfacesTrunk.COMMON_METRICS),
            Pair(PortSecurityInterface, PortSecurityInterface.COMMON_METRICS)
        )
    }
}
