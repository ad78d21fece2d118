package com.garterel.arista.eos.client

import com.garterel.excavator.JsonException
import com.garterel.excavator.dig
import com.garterel.excavator.digList
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.result.IMetric
import com.google.gson.JsonObject
import com.vmware.kotluno.logSuppressedException

/**
 * Returns the string values of all ip addresses assigned to the provided interface sorted in lexicographical order.
 * Multiple addresses displayed in a string are separated by a comma (',').
 * If the addresses string is blank then null is returned instead.
 */
internal val primaryIpv4AddressesMetric: (MetricDefinition, JsonObject) -> IMetric? = metrics@{ metricDef, jsonObject ->
    val interfaceAddresses = try {
        jsonObject.digList<JsonObject>("interfaceAddress")
    } catch (e: JsonException) {
        logSuppressedException(Command.Interfaces.getJsonExceptionMessage(metricDef), e)
        // Without the address list, no metric is returned at all.
        return@metrics null
    }

    interfaceAddresses.mapNotNull { interfaceAddress ->
        val ipAddress = try {
            interfaceAddress.dig<String>("primaryIp", "address")
        } catch (e: JsonException) {
            logSuppressedException(Command.Interfaces.getJsonExceptionMessage(metricDef), e)
            // An unreadable entry is logged and skipped; the other entries still count.
            null
        }

        ipAddress
        }.toSet()
        .sorted()
        .joinToString(",")
        .ifBlank { null }
        ?.let { addressString ->
            metricDef.toMetric(addressString)
    }
}
