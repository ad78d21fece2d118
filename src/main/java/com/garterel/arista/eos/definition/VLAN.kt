/*
 * Defines the VLAN resource, which is discovered from the VlanConfiguredPorts command and keyed by
 * its "name" field, with no type filter. It attaches two metric groups. The first reads the same
 * command and yields a comma-joined interface list and a normalized name. The second reads
 * VlanTrunkGroup and yields comma-joined trunk group names. Each extractor lambda takes the metric
 * definition and a JSON object, and returns null instead of throwing when its field is missing or
 * empty.
 */
package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command
import com.garterel.excavator.JsonException
import com.garterel.excavator.dig
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.logging.ExUnoLogger
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.vmware.kotluno.logSuppressedException

val VLAN = EOSResourceDefinition(
        ResourceType.VLAN,
        Command.VlanConfiguredPorts,
        listOf("name"),
        EOSResourceDefinition.TypeFilter.None
).withMetrics(
        Command.VlanConfiguredPorts,
        EOSMetricDefinition.InstanceId(EOSMetricDefinition.InstanceId.ApiType.VLAN),
        EOSMetricDefinition.JsonBased("interfaces", "Interfaces", { definition, obj ->
            val details = try {
                // The keys of the "interfaces" object are taken as the interface names; for
                // example, keys Ethernet1 and Ethernet2 give "Ethernet1,Ethernet2".
                obj.dig<JsonObject>("interfaces").entrySet().joinToString(","){ it.key }
            } catch (e: JsonException) {
                logSuppressedException("Interfaces not found for ${ResourceType.VLAN.labelSingular}.", e)
                null
            }

            // An empty object joins to "" and is reported as no value. A null from the catch
            // branch fails this check and passes through the safe call below as null.
            if(details?.isEmpty()?:false) {
                ExUnoLogger.debug("No interfaces for ${ResourceType.VLAN.labelSingular}.")
                null
            } else {
                details?.let { definition.toMetric(it) }
            }

        }).asString()
                .asOptional()
                .withCategory(ExUnoCategory.DETAILS)
                .withInternalRelationshipTo(ResourceType.EthernetInterface)
                .withInternalRelationshipTo(ResourceType.PortChannelInterface)
                .withDescription("List of Interfaces that are a configured for this " +
                        ResourceType.VLAN.labelSingular +
                        "."),
        EOSMetricDefinition.JsonBased("name", "Name", { definition, obj ->
            try {
                // For example, "VLAN0010" is lowercased to "vlan0010", stripped to "0010", and
                // trimmed to "10", which gives "Vlan10".
                val name = obj.dig<String>("name")
                // Normalizes the name to "Vlan" followed by the number without leading zeros
                definition.toMetric("Vlan${name.toLowerCase().replace("vlan", "").dropWhile { it == '0' }}")
            } catch (e : JsonException) {
                logSuppressedException("Name not found for ${ResourceType.VLAN.labelSingular}.", e)
                null
            }
        }).asString()
                .withCategory(ExUnoCategory.DETAILS)
                .withInternalRelationshipTo(ResourceType.VlanInterface)
                .withDescription("Name of the ${ResourceType.VLAN.labelSingular}.")
).withMetrics(
        Command.VlanTrunkGroup,
        EOSMetricDefinition.JsonBased("trunk_groups", "Trunk Groups", { definition, obj ->
            try {
                // Each element of the "names" array is read as a string. An empty array joins to
                // "", which the check below turns into null.
                val details = obj.dig<JsonArray>("names").map { it.asString }.joinToString(",")

                if(details.isEmpty()) {
                    ExUnoLogger.debug("No trunk groups.")
                    null
                } else {
                    definition.toMetric(details)
                }

            } catch (ex : JsonException) {
                logSuppressedException("Trunk groups not found for ${ResourceType.VLAN.labelSingular}.", ex)
                null
            }
        }).asString()
                .asProperty()
                .withCategory(ExUnoCategory.USER_CONFIGURATION)
                .asExternalIdentifier()
                .withDescription("Trunk groups associated with this ${ResourceType.VLAN.labelSingular}.")
)
