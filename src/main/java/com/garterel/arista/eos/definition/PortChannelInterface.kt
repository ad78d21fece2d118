/*
 * Defines the port-channel interface resource: entries come from the interfaces command output,
 * are kept only when their "hardware" field matches the port-channel type name, and are named by
 * their "name" field. Chained withMetrics calls group metric definitions under the command they
 * are listed with. The interfaces command supplies shared interface metrics, the member list and
 * the LAG fallback properties. The detailed and summary port-channel commands add fallback state,
 * LACP mode, protocol and link state, and a final call adds the common interface metrics template.
 */
package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command
import com.garterel.excavator.JsonException
import com.garterel.excavator.dig
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.logging.ExUnoLogger
import com.google.gson.JsonObject
import com.vmware.kotluno.logSuppressedException

/**
 * The type filter compares the value at the path ["hardware"] with
 * InterfaceTypes.portChannel.name, so other interface kinds in the same command output are not
 * turned into port-channel resources.
 */
val PORT_CHANNEL_INTERFACE: EOSResourceDefinition = EOSResourceDefinition(
    resourceType = ResourceType.PortChannelInterface,
    sourceCommand = Command.Interfaces,
    pathToName = listOf("name"),
    typeFilter = EOSResourceDefinition.TypeFilter.FieldValue(listOf("hardware"), InterfaceTypes.portChannel.name)
).withMetrics(
    Command.Interfaces,
    // METRICS
    Command.Interfaces.INTERFACE_KEY,
    *Command.Interfaces.COMMON_METRICS,
    Command.Interfaces.INTERFACE_MEMBERSHIP,
    *Command.Interfaces.INTERFACE_STATISTICS,
    *Command.Interfaces.INTERFACE_COUNTERS,
    // Comma-separated names of the member interfaces, or no metric when there are none
    EOSMetricDefinition.JsonBased("member_interfaces", "Member Interfaces") { metricDefinition, jsonObject ->

        try {

            // Only the keys of the memberInterfaces object are used, and their values are ignored;
            // for example, keys Ethernet1 and Ethernet2 produce "Ethernet1,Ethernet2", in the
            // object's entry order.
            val memberList = jsonObject.dig<JsonObject>("memberInterfaces").entrySet().joinToString(",") { (ifaceName, _) ->
                ifaceName
            }

            // An empty memberInterfaces object joins to an empty string, so this reports no metric
            // rather than an empty value.
            if (memberList.isEmpty()) {
                ExUnoLogger.debug("No member interfaces.")
                // The labelled return exits only this lambda and hands null back to the metric
                // definition.
                return@JsonBased null
            }

            // The joined string is the value, which the chain below marks as a string, optional,
            // and related to Ethernet interfaces.
            metricDefinition.toMetric(memberList)
        }
        catch (ex: JsonException) {
            // A JsonException from the lookup above is logged and suppressed, so a missing
            // memberInterfaces field gives the same null result as an empty member list.
            logSuppressedException("Could not find member interfaces.", ex)
            null
        }

    }.asString().asOptional().withCategory(ExUnoCategory.DETAILS).withInternalRelationshipTo(ResourceType.EthernetInterface)
        .withDescription("List of ${ResourceType.EthernetInterface.labelPlural} that are a member of this ${ResourceType.PortChannelInterface.labelSingular}."),
    EOSMetricDefinition.JsonBased("lag_fallback_enabled", "LAG Fallback Enabled", listOf("fallbackEnabled")).asProperty().asBoolean().withCategory(ExUnoCategory.DETAILS).withDescription("Whether LAG fallback is configured on the ${ResourceType.PortChannelInterface.labelSingular}."),
    EOSMetricDefinition.JsonBased("lag_fallback_type", "LAG Fallback Type", listOf("fallbackEnabledType")).asProperty().asOptional().asEnum("fallbackIndividual", "fallbackNone", "fallbackStatic").withCategory(ExUnoCategory.DETAILS).withDescription("The type of LAG fallback configured."),
    EOSMetricDefinition.JsonBased("lag_fallback_mode", "LAG Fallback Mode", listOf("fallbackMode")).asProperty().asOptional().asEnum("configured", "enabled", "enabledLocally", "initialized", "monitoring", "na", "passive", "unconfigured").withCategory(ExUnoCategory.STATUS).withDescription("The status of LAG fallback."),
    EOSMetricDefinition.JsonBased("fallback_timeout", "Fallback Timeout", listOf("fallbackTimeout")).asProperty().asOptional().asFloat().withCategory(ExUnoCategory.DETAILS).withUnits(ExUnoUnit.SECONDS).withDescription("The timeout for fallback to occur.")
).withMetrics(
    Command.PortChannelDetailed,
    // METRICS
    EOSMetricDefinition.JsonBased("fallback_state", "Fallback State", listOf("fallbackState")).asProperty().withCategory(ExUnoCategory.DETAILS)
        .asEnum("monitoring", "configured", "enabled", "passive", "locallyOnly", "unconfigured", "initialized")
        .withDescription("Indicates the fallback state of ${ResourceType.PortChannelInterface.labelSingular}.")
).withMetrics(
    Command.PortChannelSummary,
    // METRICS
    EOSMetricDefinition.JsonBased("lacp_mode", "LACP Mode", listOf("lacpMode")).asProperty().withCategory(ExUnoCategory.DETAILS).asEnum("passive", "active", "off").withDescription("The LACP Mode of this ${ResourceType.PortChannelInterface.labelSingular}."),
    EOSMetricDefinition.JsonBased("protocol", "Protocol", listOf("protocol")).asProperty().withCategory(ExUnoCategory.DETAILS).asEnum("lacp", "static", "unconfigured").withDescription("The Protocol of this ${ResourceType.PortChannelInterface.labelSingular}."),
    EOSMetricDefinition.JsonBased("link_state", "Link State", listOf("linkState")).withCategory(ExUnoCategory.STATUS).asEnum("up", "down").withDescription("The State of this ${ResourceType.PortChannelInterface.labelSingular}.")
).withMetrics(
    // TEMPLATE
    Command.Common.INTERFACE_METRICS
)
