/*
 * Defines how a switch resource is monitored: which device commands supply data, which JSON fields
 * of each command's response become metrics or properties, which per-command timing metrics exist,
 * and which events are raised from metric values. The whole definition is one builder chain stored
 * in SWITCH_DEFINITION and evaluated once, when the top-level property is initialized. Most
 * metrics name a fixed field path. The LLDP TLV flags instead use closures from
 * getTlvEvaluationFunction, each of which scans the enabledTlvTypes array for one TLV name. Two
 * private key constants are shared by the cooling metrics and the events that name them, so the
 * metric keys and the event references cannot drift apart.
 */
package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command
import com.garterel.arista.eos.definition.EOSMetricDefinition.JsonBased.Companion.NOT_AVAILABLE
import com.garterel.excavator.JSON_TYPES
import com.garterel.excavator.JsonException
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.dig
import com.garterel.excavator.digElement
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResourceEvent
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.vmware.kotluno.logSuppressedException
import com.vmware.reprlib.Repr

/**
 * Public extractor that reads the top-level "macAddress" field of a JSON object as a String
 * through excavator's typed dig. It holds no state, so one instance can be shared by any caller.
 */
val vmMacAddressValue: (JsonObject) -> CharSequence = { it.dig<String>(listOf("macAddress")) }

/**
 * Category that holds every synthetic command-duration metric built near the end of
 * SWITCH_DEFINITION. It is kept separate from the device-data categories.
 */
private val API_PERFORMANCE_CATEGORY = ExUnoCategory("API Performance")

/**
 * Category used only by the two metrics read from the LACP system-id command: the system ID string
 * and the system priority integer.
 */
private val LACP_CATEGORY = ExUnoCategory("LACP")

/**
 * Category shared by the VXLAN service-status properties and every software counter read from the
 * VXLAN counters command. The vxlan_status metric uses the STATUS category instead.
 */
private val VXLAN_CATEGORY = ExUnoCategory("VXLAN")

/**
 * Metric key of the cooling-status enum. The same constant is passed to the insufficient-fans
 * event definition, so renaming the metric cannot leave the event pointing at a key that no longer
 * exists.
 */
private const val SYSTEM_COOLING_STATUS = "system_cooling_status"

/**
 * Metric key of the fan-shutdown boolean. The "automatic shutdown is disabled" event refers to it
 * through this constant and fires on a false value, so changing the literal here updates both
 * places together.
 */
private const val SHUTDOWN_ON_INSUFFICIENT_FANS = "shutdown_on_insufficient_fans"

/**
 * The constructor takes the resource type, Command.VersionDetail, the path listOf("modelName") and
 * TypeFilter.None. Each later withMetrics call names one Command and then the metric definitions
 * listed with it. A path list is read as nested keys, so listOf("details", "switchType") is
 * switchType inside the details object. Modifiers such as asKey, asProperty, asOptional and asKpi
 * are chained onto each metric. The cooling-status enum values are the SystemCoolingStatus names,
 * the same names the insufficient-fans event compares against. The last withEvents receives
 * Command.EnvironmentCooling, the command that both event-watched metrics are listed under.
 */
val SWITCH_DEFINITION = EOSResourceDefinition(
        ResourceType.Switch,
        Command.VersionDetail,
        listOf("modelName"),
        EOSResourceDefinition.TypeFilter.None
).withMetrics(
        Command.VersionDetail,
        EOSMetricDefinition.JsonBased(
                "mac_address",
                "MAC Address",
                listOf("systemMacAddress")
        ).asKey().asString().asExternalIdentifier().withDescription(
                "The MAC address of the ${ResourceType.Switch.labelSingular}."
        ),
        EOSMetricDefinition.JsonBased(
                "serial_number",
                "Serial Number",
                listOf("serialNumber")
        ).asKey().asStringWithDefaultWhenBlank(NOT_AVAILABLE).withDescription(
                "The serial number of the ${ResourceType.Switch.labelSingular}. It will be ${Repr.repr(NOT_AVAILABLE)} when " +
                    "the model is vEOS."
        ),
        EOSMetricDefinition.JsonBased(
                "architecture",
                "Architecture",
                listOf("architecture")
        ).asString().asProperty().withCategory(ExUnoCategory.DETAILS).withDescription(
                "Control plane CPU architecture."
        ),
        EOSMetricDefinition.JsonBased(
                "ceos_tools_version",
                "cEOS Tools Version",
                listOf("cEosToolsVersion")
        ).asString().asProperty().withCategory(ExUnoCategory.DETAILS).asOptional().withDescription(
                "Version of cEOS tools."
        ),
        EOSMetricDefinition.JsonBased(
                "hardware_revision",
                "Hardware Revision",
                listOf("hardwareRevision")
        ).asStringWithDefaultWhenBlank(NOT_AVAILABLE).asProperty().withCategory(ExUnoCategory.DETAILS).withDescription(
                "Name of the hardware revision of the ${ResourceType.Switch.labelSingular}. It will be ${Repr.repr(NOT_AVAILABLE)} " +
                    "when the model is vEOS."
        ),
        EOSMetricDefinition.JsonBased(
                "internal_build_id",
                "Internal Build ID",
                listOf("internalBuildId")
        ).asString().asProperty().withCategory(ExUnoCategory.DETAILS).withDescription(
                "Unique internal build ID."
        ),
        EOSMetricDefinition.JsonBased(
                "internal_version",
                "Internal Version",
                listOf("internalVersion")
        ).asString().asProperty().withCategory(ExUnoCategory.DETAILS).withDescription(
                "Full internal EOS version number."
        ),
        EOSMetricDefinition.JsonBased(
                "international_version",
                "International Version",
                listOf("isIntlVersion")
        ).asBoolean().asProperty().asOptional().withCategory(ExUnoCategory.DETAILS).withDescription(
                "Whether the running image is an international EOS image."
        ),
        EOSMetricDefinition.JsonBased(
                "model",
                "Model",
                listOf("modelName")
        ).asString().asProperty().withCategory(ExUnoCategory.DETAILS).withDescription(
                "Model name of the ${ResourceType.Switch.labelSingular}."
        ),
        EOSMetricDefinition.JsonBased(
                "physical_type",
                "Physical Type",
                listOf("details", "switchType")
        ).asEnum(
                "unknown",
                "fixedSystem",
                "chassis"
        ).asProperty().withCategory(ExUnoCategory.DETAILS).withDescription(
                "The physical type of ${ResourceType.Switch.labelSingular}. It is 'unknown' if the system has not initialized."
        ),
        EOSMetricDefinition.JsonBased(
                "version",
                "Version",
                listOf("version")
        ).asString().asProperty().withCategory(ExUnoCategory.DETAILS).withDescription(
                "EOS software image version."
        ),
        EOSMetricDefinition.JsonBased(
                "total_memory",
                "Total Memory",
                listOf("memTotal")
        ).asFloat().withCategory(ExUnoCategory.MEMORY).withUnits(ExUnoUnit.KBS).withDescription(
                "Size of the memory on the ${ResourceType.Switch.labelSingular}."
        ),
        EOSMetricDefinition.JsonBased(
                "free_memory",
                "Free Memory",
                listOf("memFree")
        ).asFloat().withCategory(ExUnoCategory.MEMORY).withUnits(ExUnoUnit.KBS).withDescription(
                "Available free memory on the ${ResourceType.Switch.labelSingular}."
        )
).withMetrics(
        Command.VmTracerVmDetail,
        EOSMetricDefinition.JsonBased(
                "connected_vm_mac_addresses",
                "Connected VM MAC Addresses",
                ConnectedVmMacAddressesMetric()
        ).asString().asProperty().withCategory(ExUnoCategory.DETAILS).asExternalReferenceToCompanion().withDescription(
                "MAC addresses of VMs connected to this ${ResourceType.Switch.labelSingular}."
        )
).withMetrics(
        Command.LldpSwitch,
        EOSMetricDefinition.JsonBased(
                "message_transmission_interval",
                "Message Transmission Interval",
                listOf("messageTxInterval")
        ).asInteger().asProperty().withCategory(LLDP_CATEGORY).withUnits(ExUnoUnit.SECONDS).withDescription(
                "The interval at which LLDP frames are transmitted."
        ),
        EOSMetricDefinition.JsonBased(
                "message_transmission_hold_time",
                "Message Transmission Hold Time",
                listOf("messageTxHoldTime")
        ).asInteger().asProperty().withCategory(LLDP_CATEGORY).withUnits(ExUnoUnit.SECONDS).withDescription(
                "The holdtime inserted in the transmitted LLDP frames."
        ),
        EOSMetricDefinition.JsonBased(
                "lldp_reinitialization_delay",
                "LLDP Reinitialization Delay",
                listOf("reinitDelay")
        ).asInteger().asProperty().withCategory(LLDP_CATEGORY).withUnits(ExUnoUnit.SECONDS).withDescription(
                "The delay before LLDP re-initialization is attempted."
        ),
        EOSMetricDefinition.JsonBased(
                "management_address_tlv_enabled",
                "Management Address TLV Enabled",
                getTlvEvaluationFunction("managementAddress")
        ).asBoolean().asProperty().withCategory(LLDP_CATEGORY).withDescription(
                "Whether the Management Address TLV is enabled."
        ),
        EOSMetricDefinition.JsonBased(
                "system_capabilities_tlv_enabled",
                "System Capabilities TLV Enabled",
                getTlvEvaluationFunction("systemCapabilities")
        ).asBoolean().asProperty().withCategory(LLDP_CATEGORY).withDescription(
                "Whether the System Capabilities TLV is enabled."
        ),
        EOSMetricDefinition.JsonBased(
                "ieee_802_1_port_vlan_id_tlv_enabled",
                "IEEE802.1 Port VLAN ID TLV Enabled",
                getTlvEvaluationFunction("portVlan")
        ).asBoolean().asProperty().withCategory(LLDP_CATEGORY).withDescription(
                "Whether the IEEE802.1 Port VLAN ID TLV is enabled."
        ),
        EOSMetricDefinition.JsonBased(
                "ieee_802_3_maximum_frame_size_tlv_enabled",
                "IEEE802.3 Maximum Frame Size TLV Enabled",
                getTlvEvaluationFunction("maxFrameSize")
        ).asBoolean().asProperty().withCategory(LLDP_CATEGORY).withDescription(
                "Whether the IEEE802.3 Maximum Frame Size TLV is enabled."
        ),
        EOSMetricDefinition.JsonBased(
                "system_name_tlv_enabled",
                "System Name TLV Enabled",
                getTlvEvaluationFunction("systemName")
        ).asBoolean().asProperty().withCategory(LLDP_CATEGORY).withDescription(
                "Whether the System Name TLV is enabled."
        ),
        EOSMetricDefinition.JsonBased(
                "system_description_tlv_enabled",
                "System Description TLV Enabled",
                getTlvEvaluationFunction("systemDescription")
        ).asBoolean().asProperty().withCategory(LLDP_CATEGORY).withDescription(
                "Whether the System Description TLV is enabled."
        ),
        EOSMetricDefinition.JsonBased(
                "ieee_802_3_link_aggregation_tlv_enabled",
                "IEEE802.3 Link Aggregation TLV Enabled",
                getTlvEvaluationFunction("linkAggregation")
        ).asBoolean().asProperty().withCategory(LLDP_CATEGORY).withDescription(
                "Whether the IEEE802.3 Link Aggregation TLV is enabled."
        ),
        EOSMetricDefinition.JsonBased(
                "port_description_tlv_enabled",
                "Port Description TLV Enabled",
                getTlvEvaluationFunction("portDescription")
        ).asBoolean().asProperty().withCategory(LLDP_CATEGORY).withDescription(
                "Whether the Port Description TLV is enabled."
        )
).withMetrics(
        Command.LacpSysId,
        EOSMetricDefinition.JsonBased(
                "lacp_system_id",
                "LACP System ID",
                listOf("systemId")
        ).asString().asProperty().withCategory(LACP_CATEGORY).withDescription(
                "The system identifier used when negotiating remote LACP implementations."
        ),
        EOSMetricDefinition.JsonBased(
                "lacp_system_priority",
                "LACP System Priority",
                listOf("details", "priority")
        ).asInteger().asProperty().withCategory(LACP_CATEGORY).withDescription(
                "The system's priority when negotiating remote LACP implementations."
        )
).withMetrics(
        Command.EnvironmentCooling,
        EOSMetricDefinition.JsonBased(
                SYSTEM_COOLING_STATUS,
                "System Cooling Status",
                listOf("systemStatus")
        ).asEnum(*SystemCoolingStatus.values().map { it.name }.toTypedArray()).withCategory(ExUnoCategory.STATUS).asKpi().withDescription(
                "The status of cooling on the ${ResourceType.Switch.labelSingular}."
        ),
        EOSMetricDefinition.JsonBased(
                "airflow_direction",
                "Airflow Direction",
                listOf("airflowDirection")
        ).asEnum(
                "mismatchedAirflow",
                "unknownAirflowDirection",
                "backToFrontAirflow",
                "frontToBackAirflow"
        ).withCategory(ExUnoCategory.STATUS).withDescription(
                "The direction of air flow across the ${ResourceType.Switch.labelSingular}."
        ),
        EOSMetricDefinition.JsonBased(
                "ambient_temperature",
                "Ambient Temperature",
                listOf("ambientTemperature")
        ).asFloat().asOptional().withUnits(ExUnoUnit.CELSIUS).withCategory(ExUnoCategory.STATUS).asKpi().withDescription(
                "Ambient temperature detected by the cooling system of the ${ResourceType.Switch.labelSingular}."
        ),
        EOSMetricDefinition.JsonBased(
                SHUTDOWN_ON_INSUFFICIENT_FANS,
                "Shutdown on Insufficient Fans",
                listOf("shutdownOnInsufficientFans")
        ).asBoolean().asProperty().withCategory(ExUnoCategory.USER_CONFIGURATION).withDescription(
                "Whether the ${ResourceType.Switch.labelSingular} is set to shutdown when insufficient fans are detected."
        )
).withMetrics(
        Command.LldpLocalInfo,
        EOSMetricDefinition.JsonBased(
                "chassis_id_type",
                "Chassis ID Type",
                listOf("chassisIdType")
        ).asEnum(
                "chassisComponent",
                "interfaceAlias",
                "interfaceName",
                "local",
                "macAddress",
                "networkAddress",
                "portComponent",
                "reserved",
                "unknown"
        ).asProperty().withCategory(LLDP_CATEGORY).withDescription(
                "The type of the chassis."
        ),
        EOSMetricDefinition.JsonBased(
                "chassis_id",
                "Chassis ID",
                listOf("chassisId")
        ).asString().asProperty().withCategory(LLDP_CATEGORY).asExternalIdentifier().withDescription(
                "Chassis identifier string."
        ),
        EOSMetricDefinition.JsonBased(
                "system_name",
                "System Name",
                listOf("systemName")
        ).asString().asProperty().asOptional().withCategory(LLDP_CATEGORY).withDescription(
                "System name."
        ),
        EOSMetricDefinition.JsonBased(
                "system_description",
                "System Description",
                listOf("systemDescription")
        ).asString().asProperty().asOptional().withCategory(LLDP_CATEGORY).withDescription(
                "System description."
        )
).withMetrics(
        Command.LldpNeighbors,
        EOSMetricDefinition.JsonBased(
                "neighbor_chassis_ids",
                "Neighbor Chassis IDs",
                NeighborChassisIdsMetric
        ).asProperty().asString().withCategory(LLDP_CATEGORY).withDescription(
                "IDs of neighboring chassis."
        ).asExternalReferenceToCompanion()
).withMetrics(
        Command.SwitchForwardingMode,
        EOSMetricDefinition.JsonBased(
                "active_switching_mode",
                "Active Switching Mode",
                listOf("currentMode")
        ).asProperty().asEnum("cutThrough", "storeAndForward", "defaultMode").withCategory(
                ExUnoCategory.USER_CONFIGURATION
        ).withDescription(
                "The current switching mode."
        )
).withMetrics(
        Command.ServiceVxlanStatus,
        EOSMetricDefinition.JsonBased(
                "indirect_routing_support",
                "Indirect Routing Support",
                listOf("capability", "indirectRouting")
        ).asProperty().asBoolean().asOptional().withCategory(VXLAN_CATEGORY).withDescription(
                "Indicates indirect routing support."
        ),
        EOSMetricDefinition.JsonBased(
                "mac_learning",
                "MAC Learning",
                listOf("macLearning")
        ).asProperty().asEnum("controlPlane", "dataPlane").withCategory(VXLAN_CATEGORY).withDescription(
                "MAC learning. Defaults to controlPlane."
        ),
        EOSMetricDefinition.JsonBased(
                "resync_in_progress",
                "Resync in Progress",
                listOf("resyncInProgress")
        ).asBoolean().asOptional().withCategory(VXLAN_CATEGORY).withDescription(
                "When true, it signifies VXLAN Controller Service sync, after CloudVision " +
                    "eXchange (CVX) restart, is in progress."
        ),
        EOSMetricDefinition.JsonBased(
                "resync_period",
                "Resync Period",
                listOf("resyncPeriod")
        ).asProperty().asInteger().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.SECONDS).withDescription(
            "Sync period for Vxlan Controller Service after CloudVision eXchange (CVX) restart. " +
                "Value of 0 means finish sync immediately after CVX reboot without waiting."
        ),
        EOSMetricDefinition.JsonBased(
                "routing_support",
                "Routing Support",
                listOf("capability", "routing")
        ).asProperty().asBoolean().asOptional().withCategory(VXLAN_CATEGORY).withDescription(
                "Indicates routing support."
        ),
        EOSMetricDefinition.JsonBased(
                "vxlan_status",
                "VXLAN Status",
                listOf("status")
        ).asEnum("running", "shutting down", "stopped").withCategory(ExUnoCategory.STATUS).withDescription(
                "Status of VxlanController agent."
        )
).withMetrics(
        Command.VxlanCountersSoftware,
        EOSMetricDefinition.JsonBased(
                "encapsulation_data_received",
                "Encapsulation Data Received",
                listOf("rxForEncapBytes")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.BYTES).withDescription(
                "Amount of data received for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "encapsulation_packets_received",
                "Encapsulation Packets Received",
                listOf("rxForEncapPkts")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of packets received for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "high_priority_data_received_for_encapsulation",
                "High Priority Data Received for Encapsulation",
                listOf("rxForEncapBytesSockHiPrio")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.BYTES).withDescription(
                "Amount of data received from high priority input queue for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "high_priority_packets_received_for_encapsulation",
                "High Priority Packets Received for Encapsulation",
                listOf("rxForEncapPktsSockHiPrio")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of packets received from high priority input queue for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "low_priority_data_received_for_encapsulation",
                "Low Priority Data Received for Encapsulation",
                listOf("rxForEncapBytesSockLoPrio")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.BYTES).withDescription(
                "Amount of data received from low priority input queue for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "low_priority_packets_received_for_encapsulation",
                "Low Priority Packets Received for Encapsulation",
                listOf("rxForEncapPktsSockLoPrio")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of packets received from low priority input queue for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "data_sent_to_remote_vteps",
                "Data Sent to Remote VTEPs",
                listOf("encapBytes")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.BYTES).withDescription(
                "Amount of data sent to known remote VTEPs."
        ),
        EOSMetricDefinition.JsonBased(
                "packets_sent_to_remote_vteps",
                "Packets Sent to Remote VTEPs",
                listOf("encapPkts")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of packets sent to known remote VTEPs."
        ),
        EOSMetricDefinition.JsonBased(
                "data_transmitted_after_encapsulation",
                "Data Transmitted After Encapsulation",
                listOf("encapTxTotalBytes")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.BYTES).withDescription(
                "Amount of data sent after encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "packets_transmitted_after_encapsulation",
                "Packets Transmitted After Encapsulation",
                listOf("encapTxTotalPkts")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of packets sent after encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "ieee_802_1_q_packets_received_for_encapsulation",
                "IEEE 802.1Q Packets Received for Encapsulation",
                listOf("encapDot1qTunnel")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of IEEE 802.1Q (Dot1q) packets received for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "decapsulation_data_received",
                "Decapsulation Data Received",
                listOf("decapBytesTotal")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.BYTES).withDescription(
                "Amount of data received for decapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "decapsulation_packets_received",
                "Decapsulation Packets Received",
                listOf("decapPktsTotal")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of packets received for decapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "data_transmitted_after_decapsulation",
                "Data Transmitted After Decapsulation",
                listOf("decapBytes")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.BYTES).withDescription(
                "Amount of data sent after decapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "packets_sent_after_decapsulation",
                "Packets Sent After Decapsulation",
                listOf("decapPkts")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of packets sent after decapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "encapsulation_packet_read_errors",
                "Encapsulation Packet Read Errors",
                listOf("encapReadErr")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of read error packets received for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "encapsulation_packets_discarded_for_failing_size_check",
                "Encapsulation Packets Discarded for Failing Size Check",
                listOf("encapDiscardRunt")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets failing size check for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "encapsulation_packets_discarded_for_failing_vlan_range_check",
                "Encapsulation Packets Discarded for Failing VLAN Range Check",
                listOf("encapDiscardVlanRange")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets failing VLAN range check for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "encapsulation_packets_discarded_for_missing_vlan_2_vni_mapping",
                "Encapsulation Packets Discarded for Missing VLAN-2-VNI Mapping",
                listOf("encapDiscardVlanMap")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets missing VLAN-2-VNI mapping for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "encapsulation_packets_discarded_from_mlag_peer",
                "Encapsulation Packets Discarded from MLAG Peer",
                listOf("encapDiscardMlagPeerLink")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets coming in on a MLAG peer link for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "encapsulation_packets_discarded_to_empty_flood_list",
                "Encapsulation Packets Discarded to Empty Flood List",
                listOf("encapNoRemoteVtep")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets destined to empty flood list for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "encapsulation_packets_discarded_to_empty_bfd_flood_list",
                "Encapsulation Packets Discarded to Empty BFD Flood List",
                listOf("encapNoRemoteVtepBfd")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets destinated to empty BFD flood list for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "encapsulation_packet_send_errors",
                "Encapsulation Packet Send Errors",
                listOf("encapSendErr")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of send error packets for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "high_priority_encapsulation_send_errors",
                "High Priority Encapsulation Send Errors",
                listOf("encapSendDiscardHigh")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of high priority send error packets for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "low_priority_encapsulation_send_errors",
                "Low Priority Encapsulation Send Errors",
                listOf("encapSendDiscardLow")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of low priority send error packets for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "encapsulation_timeouts",
                "Encapsulation Timeouts",
                listOf("encapTimeout")
        ).asCounter().withCategory(VXLAN_CATEGORY).withDescription(
                "Number of times the sender activity loop yield."
        ),
        EOSMetricDefinition.JsonBased(
                "decapsulation_packets_failing_size_check",
                "Decapsulation Packets Failing Size Check",
                listOf("decapRunt")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets failing size check for decapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "decapsulation_packet_filter",
                "Decapsulation Packet Filter",
                listOf("decapPktFilter")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of packets discarded not for VTEP decapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "decapsulation_data_filter",
                "Decapsulation Data Filter",
                listOf("decapBytesFilter")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.BYTES).withDescription(
                "Amount of data discarded not for VTEP decapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "discard_packets_due_to_invalid_vxlan_header",
                "Discard Packets due to Invalid VXLAN Header",
                listOf("decapDiscardVxhdr")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets due to invalid vxlan header."
        ),
        EOSMetricDefinition.JsonBased(
                "discard_packets_missing_vlan_2_vni_mapping_for_encapsulation",
                "Discard Packets Missing VLAN-2-VNI Mapping for Encapsulation",
                listOf("decapDiscardVlanMap")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets missing VLAN-2-VNI mapping for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "discard_packets_missing_vni_2_vlan_mapping_for_encapsulation",
                "Discard Packets Missing VNI-2-VLAN Mapping for Encapsulation",
                listOf("decapDiscardVniRange")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets missing VNI-2-VLAN mapping for encapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "discard_packets_due_to_timeout",
                "Discard Packets due to Timeout",
                listOf("decapTimeout")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets."
        ),
        EOSMetricDefinition.JsonBased(
                "discard_packets_due_to_socket_error_for_decapsulation",
                "Discard Packets due to Socket Error for Decapsulation",
                listOf("decapSockErr")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of discard packets due to socket error for decapsulation."
        ),
        EOSMetricDefinition.JsonBased(
                "bum_packets_sent",
                "BUM Packets Sent",
                listOf("encapTxAnyRemoteVtep")
        ).asCounter().withCategory(VXLAN_CATEGORY).withUnits(ExUnoUnit.PACKETS).withDescription(
                "Number of BUM packets sent to first VTEP on flood list."
        ),
        EOSMetricDefinition.JsonBased(
                "ip_to_mac_bindings_sent_to_secondary_mlag",
                "IP to MAC bindings sent to Secondary MLAG",
                listOf("ipToMacMlagSent")
        ).asCounter().withCategory(VXLAN_CATEGORY).withDescription(
                "Number of Ip to MAC bindings sent to secondary Mlag peer."
        ),
        EOSMetricDefinition.JsonBased(
                "ip_to_mac_bindings_sent_to_primary_mlag",
                "IP to MAC bindings sent to Primary MLAG",
                listOf("ipToMacMlagRecd")
        ).asCounter().withCategory(VXLAN_CATEGORY).withDescription(
                "Number of IP to MAC bindings received from primary MLAG peer."
        )
).withMetrics(
        Command.SpanningTreeRootDetail,
        EOSMetricDefinition.JsonBased(
                "spanning_tree_root_mac_addresses",
                "Spanning Tree Root MAC Addresses",
                MacAddressMetric
        ).asString().asProperty().withCategory(ExUnoCategory.DETAILS).withDescription(
                "Spanning tree root MAC Addresses that this switch is a part of."
        ).asExternalReferenceToCompanion()
).withSyntheticMetrics(
        *Command::class.sealedSubclasses.mapNotNull {
            // Command::class.sealedSubclasses lists only the direct subclasses of the sealed
            // Command type. objectInstance is non-null only for subclasses declared as `object`,
            // so mapNotNull keeps exactly the singleton commands and drops any class or data-class
            // subclass. The result is the set of commands that get a duration metric.
            it.objectInstance
        }.distinctBy {
            // Deduplicates on the pair of command string and revision, and distinctBy keeps the
            // first object seen for each pair. If two command objects both send the same string at
            // revision 1, only one duration metric is made, and its metric type comes from
            // whichever object comes first. The same string at revisions 1 and 2 still yields two
            // metrics.
            Pair(it.commandString, it.revision)
        }.map {
            // Wraps a plain MetricDefinition as a Synthetic metric, because its value is not read
            // from any response JSON field. The key is the command's own
            // commandDurationMetricType. The label and description embed the command string as
            // rendered by Repr.repr, plus the revision number. The metric is a float in seconds
            // under API_PERFORMANCE_CATEGORY.
            EOSMetricDefinition.Synthetic(
                    MetricDefinition(
                            it.commandDurationMetricType,
                            "${Repr.repr(it.commandString)} Duration"
                    ).asFloat().withUnits(ExUnoUnit.SECONDS).withCategory(API_PERFORMANCE_CATEGORY).withDescription(
                            "The time to run the ${Repr.repr(it.commandString)} (revision ${it.revision}) command on " +
                                    "the remote system."
                    )
            )
        }.toTypedArray()
).withEvents(
        EOSEventDefinition.MetricBased(
                "insufficient_fans_detected",
                "Insufficient Fans Detected",
                SYSTEM_COOLING_STATUS,
                EOSEventDefinition.MetricBased.Operation.StringMetricIs(
                        SystemCoolingStatus.insufficientFans.name
                )
        ).withSeverity(IResourceEvent.Severity.CRITICAL).withRecommendation(
                "To avoid damaging your ${ResourceType.Switch.labelSingular}, please ensure it has " +
                        "been powered down and that the appropriate parties have been notified."
        ),
        EOSEventDefinition.MetricBased(
                "automatic_shutdown_is_disabled",
                "Automatic Shutdown is Disabled",
                SHUTDOWN_ON_INSUFFICIENT_FANS,
                EOSEventDefinition.MetricBased.Operation.BooleanMetricIs(false)
        ).withSeverity(IResourceEvent.Severity.WARNING).withRecommendation(
                "To avoid damaging your ${ResourceType.Switch.labelSingular}, please enable automatic " +
                        "shutdown when insufficient fans are detected."
        )
).withEvents(Command.EnvironmentCooling)

// Evaluates whether the given TLV type is listed among the enabled TLV types.
private fun getTlvEvaluationFunction(tlvType: String): (MetricDefinition, JsonObject) -> IMetric? {
    // The returned closure captures tlvType and matches the (MetricDefinition, JsonObject) ->
    // IMetric? shape that JsonBased accepts in place of a path. A true or false metric is produced
    // only when the array and its entries have the expected shapes. A JsonException anywhere
    // inside the outer try is logged and turns into a null result, so a malformed response does
    // not throw out of the closure.
    return { metricDefinition, jsonObject ->
        try {
            // The path is kept in a local so that the same list both locates the element and is
            // reported in the UnexpectedTypeException if the element turns out not to be an array.
            val enabledTlvTypesPath = listOf("enabledTlvTypes")
            // Looks up the "enabledTlvTypes" member of the response object through excavator. Any
            // JsonException from the lookup reaches the outer catch, so this TLV metric becomes
            // null rather than false.
            val enabledTlvTypesElement = jsonObject.digElement(enabledTlvTypesPath, emptyList())
            // Gson's asJsonArray throws IllegalStateException when the element is not an array,
            // for example an object or a string. That exception is rethrown as
            // UnexpectedTypeException carrying the element, the expected JSON type name taken from
            // JSON_TYPES and the path, so the error reports where the mismatch happened.
            val enabledTlvTypesArray = try {
                enabledTlvTypesElement.asJsonArray
            } catch (e: IllegalStateException) {
                // JSON_TYPES.getValue throws NoSuchElementException if JsonArray has no entry in
                // the map. The rethrow therefore depends on that mapping being present.
                throw UnexpectedTypeException(
                        enabledTlvTypesElement,
                        JSON_TYPES.getValue(JsonArray::class),
                        enabledTlvTypesPath
                )
            }
            // Converts every array entry to a JsonObject before any matching begins. A single
            // non-object entry therefore fails the whole metric, even if an earlier entry would
            // have matched. An empty array produces an empty list here and later evaluates to
            // false.
            val enabledTlvTypes = enabledTlvTypesArray.mapIndexed { index, element ->
                try {
                    // Gson's asJsonObject throws IllegalStateException for a non-object element
                    // such as a bare string or number. The catch block below turns that into a
                    // typed error.
                    element.asJsonObject
                } catch (e: IllegalStateException) {
                    // The array index is appended to the path as a string. If the third entry is a
                    // string instead of an object, the reported path is ["enabledTlvTypes", "2"],
                    // which points at the exact entry.
                    throw UnexpectedTypeException(
                            element,
                            JSON_TYPES.getValue(JsonObject::class),
                            enabledTlvTypesPath + index.toString()
                    )
                }
            }

            // `any` stops at the first entry whose tlvType equals the requested name and is false
            // for an empty list. For entries [{"tlvType":"systemName"},{"tlvType":"portVlan"}],
            // the closure for "systemName" returns true after one entry, and the closure for
            // "maxFrameSize" checks both entries and returns false.
            val supported = enabledTlvTypes.any {
                // The path is relative to one array entry, not to the response root. It is rebuilt
                // for each entry that `any` visits.
                val tlvTypePath = listOf("tlvType")
                // The lookup and type check sit inside their own try. An entry with an unreadable
                // tlvType yields null here, so that entry simply does not match and the scan goes
                // on to the following entries.
                val tlvTypeName = try {
                    // Reads the tlvType member of one entry. Errors raised by this lookup are
                    // handled by the inner catch below, not by the outer one.
                    val tlvTypeElement = it.digElement(tlvTypePath, emptyList())
                    // Gson's asString also converts numeric and boolean primitives to text.
                    // Without this explicit isString check, a tlvType of 5 or true would be
                    // compared as "5" or "true". Objects, arrays and JSON null are rejected here
                    // as well.
                    if (!tlvTypeElement.isJsonPrimitive || !tlvTypeElement.asJsonPrimitive.isString) {
                        throw UnexpectedTypeException(
                                tlvTypeElement,
                                JSON_TYPES.getValue(String::class),
                                tlvTypePath
                        )
                    }
                    // At this point the element is known to be a string primitive, so asString
                    // returns its value unchanged.
                    tlvTypeElement.asString
                } catch (e: JsonException) {
                    // A JsonException while reading this entry's tlvType makes the entry count as
                    // non-matching. The scan continues instead of failing the metric.
                    null
                }
                // The comparison is exact and case-sensitive, so "SystemName" does not match
                // "systemName". A null name from a failed read compares as false.
                tlvTypeName?.equals(tlvType) ?: false
            }

            // The boolean is handed to the metric definition to build the metric, so a well-formed
            // array without the requested type reports false rather than no value.
            metricDefinition.toMetric(supported)
        } catch (e: JsonException) {
            // The message embeds the TLV name, so each of the eight TLV metrics logs its own
            // failure. The exception is logged as suppressed and is not rethrown.
            logSuppressedException(
                    "Encountered a JsonException when attempting to determine if" +
                            " the $tlvType TLV type is supported.",
                    e
            )

            // A null result means no value for this metric on this evaluation, which is different
            // from reporting the TLV as disabled.
            null
        }
    }
}
