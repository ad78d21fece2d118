/*
 * Reads the switchportInfo.dynamicAllowedVlans object from a JSON reply and turns it into one
 * metric string. It returns null when that object is missing or has no entries.
 */
package com.garterel.arista.eos.client

import com.garterel.excavator.JsonException
import com.garterel.excavator.dig
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.IMetric
import com.google.gson.JsonObject
import com.vmware.kotluno.logSuppressedException

object DynamicAllowedVlansMetric : (MetricDefinition, JsonObject) -> IMetric? {
    override fun invoke(metricDefinition: MetricDefinition, jsonObject: JsonObject): IMetric? {
        return try {
            // Each entry becomes "key: value", and entries are joined with commas, so {"1": 2,
            // "3": 4} becomes "1: 2,3: 4".
            jsonObject
                .dig<JsonObject>("switchportInfo", "dynamicAllowedVlans")
                .entrySet()
                .joinToString(
                    separator = ",",
                    transform = { (key, value) -> "$key: $value" }
                )
                .let {
                    // An object with no entries joins to an empty string, so no metric is made for
                    // it.
                    if (it.isEmpty()) {
                        ExUnoLogger.debug("No dynamic allowed VLANs.")
                        null
                    }
                    else {
                        metricDefinition.toMetric(it)
                    }
                }
        } catch (e: JsonException) {
            // A missing path is logged as a suppressed exception, and the method returns null
            // instead of throwing.
            logSuppressedException("Could not find dynamic allowed VLANs.", e)
            null
        }
    }
}
