/*
 * Builds one metric listing the global unicast IPv6 addresses found in a JSON reply. It reads the
 * interfaceAddressIp6 array and each element's globalUnicastIp6s map, collects the address
 * strings, then dedupes, sorts and comma-joins them for the metric definition.
 */
package com.garterel.arista.eos.client

import com.garterel.excavator.JsonException
import com.garterel.excavator.dig
import com.garterel.excavator.digList
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.result.IMetric
import com.google.gson.JsonObject
import com.vmware.kotluno.logSuppressedException
import com.vmware.kotluno.traceWithThrowable

internal class GlobalUnicastIpv6AddressesMetric: (MetricDefinition, JsonObject) -> IMetric? {
    override fun invoke(metricDefinition: MetricDefinition, jsonObject: JsonObject): IMetric? {

        // A JsonException on the array is traced and a null list is returned, and either case
        // makes the method return null.
        val addresses = try {
            jsonObject.digList<JsonObject>("interfaceAddressIp6")
        } catch (ex: JsonException) {
            Command.Interfaces.traceWithThrowable(ex) { Command.Interfaces.getJsonExceptionMessage(metricDefinition) }
            null
        } ?: return null
        // Per-element failures are only logged and count as no addresses, so one bad element does
        // not drop the rest.
        val ip6Globals = addresses.map {
            try {
                it.dig<JsonObject>("globalUnicastIp6s")
            } catch (ex: JsonException){
                logSuppressedException(Command.Interfaces.getJsonExceptionMessage(metricDefinition), ex)
                null
            }?.entrySet()
                ?.filterIsInstance<MutableMap.MutableEntry<String, JsonObject>>()
                ?.filter { entry -> entry.value is JsonObject }
                ?.mapNotNull { (_, component) ->
                    try {
                        component.dig<String>("address")
                    } catch (ex: JsonException) {
                        logSuppressedException(Command.Interfaces.getJsonExceptionMessage(metricDefinition), ex)
                        null
                    }
                } ?: emptyList()
        }

        // Deduping before sorting gives stable text, so "b", "a", "a" become "a,b"; blank text
        // yields null, not a metric.
        return ip6Globals
            .flatten()
            .toSet()
            .sorted()
            .joinToString(",")
            .ifBlank { null }
            ?.let { metricDefinition.toMetric(it) }
    }
}
