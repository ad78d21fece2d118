/*
 * Builds one metric from a JSON object by reading the nested rootBridge macAddress of each
 * object-valued entry, dropping entries that can't supply one, then sorting and comma-joining the
 * addresses.
 */
package com.garterel.arista.eos.definition

import com.garterel.excavator.JsonException
import com.garterel.excavator.digElement
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.IMetric
import com.google.gson.JsonObject
import com.vmware.kotluno.logSuppressedException

/**
 * Collects all the mac addresses listed in the object as a sorted, comma delimited string
 */
internal object MacAddressMetric: (MetricDefinition, JsonObject) -> IMetric? {
    /**
     * Sorting makes the result independent of entry order: addresses "b" and "a" become "a,b".
     */
    override fun invoke(metricDefinition: MetricDefinition, jsonObject: JsonObject): IMetric? = jsonObject.entrySet()
        .mapNotNull { element ->
            if (element.value.isJsonObject) {
                try {
                    element.value.asJsonObject.digElement<String>("rootBridge", "macAddress")
                } catch (e: JsonException) {
                    // The exception is logged and not rethrown, so one bad entry drops only its
                    // own address.
                    logSuppressedException(message = "Couldn't get MAC address for ${element.value}", cause = e)
                    null
                }
            } else {
                // Non-object values are dropped with only a debug log.
                ExUnoLogger.debug("When parsing ${metricDefinition.type}, could not find root json object.")
                null
            }
        }
        .sorted()
        .joinToString(",")
        .run(metricDefinition::toMetric)

}
