/*
 * Reads an object of LLDP neighbors keyed by port, where each port holds an lldpNeighborInfo
 * array, and turns the neighbors' chassisId strings into one sorted, comma-joined metric value. A
 * single invoke walks this structure with digElement and the private conversion helpers. Those
 * helpers turn Gson's IllegalStateException into typed exceptions that carry the path that failed.
 * A bad chassisId drops only that one neighbor, while a wrong shape higher up ends the whole
 * extraction with null.
 */
package com.garterel.arista.eos.definition

import com.garterel.excavator.JSON_TYPES
import com.garterel.excavator.JsonException
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.UnsupportedTypeException
import com.garterel.excavator.digElement
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.IMetric
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlin.reflect.KClass

/**
 * Joins the chassis IDs of every LLDP neighbor on every port.
 */
internal object NeighborChassisIdsMetric : (MetricDefinition, JsonObject) -> IMetric?
{
    override fun invoke(metricDefinition: MetricDefinition, jsonObject: JsonObject): IMetric?
    {
        return try
        {
            // Each path list names the element being converted, so an exception can report where
            // the shape broke. Array elements use their index as the last segment, for example
            // lldpNeighborInfo then 2.
            digElement(jsonObject, listOf("lldpNeighbors"), emptyList())
                .toJsonObject(listOf("lldpNeighbors"))
                .let { neighbors ->
                    neighbors
                        .keySet()
                        .flatMap { neighborPort ->
                            digElement(neighbors, listOf(neighborPort), emptyList())
                                .toJsonObject(listOf(neighborPort))
                                .let { neighborInfo ->
                                    digElement(neighborInfo, listOf("lldpNeighborInfo"), emptyList())
                                        .toJsonArray(listOf("lldpNeighborInfo"))
                                        .mapIndexed { index, element ->
                                            element.toJsonObject(listOf("lldpNeighborInfo", index.toString()))
                                        }
                                }
                        }
                }
                .mapNotNull { neighborInfo ->
                    try {
                        // Catching here skips only a neighbor whose chassisId is not a string, so
                        // the other neighbors still count. A JSON null gives null, which
                        // mapNotNull then drops.
                        digElement(neighborInfo, listOf("chassisId"), emptyList())
                            .toStringOrNull(listOf("chassisId"))
                    }
                    catch (jsonException: JsonException) {
                        null
                    }
                }
                .sorted()
                .joinToString(",")
                .takeIf {
                    // With no chassis IDs left, the joined string is empty and invoke returns null
                    // rather than an empty metric. For example, IDs b and a become "a,b".
                    it.isNotBlank()
                }
                ?.let { chassisIds ->
                    metricDefinition.toMetric(chassisIds)
                }
        }
        catch (jsonException: JsonException)
        {
            // Only messages containing "Missing key " are left untraced. Null, blank or any other
            // messages are traced.
            if (jsonException.message.isNullOrBlank() || jsonException.message?.contains("Missing key ") != true) {
                ExUnoLogger.trace(
                    "Encountered an exception when extracting the value for metric with type ${metricDefinition.type} with message: ${jsonException.message}",
                    jsonException
                )
            }

            // Null tells the caller that this metric has no value.
            null
        }
    }

    // Builds the exception reported when an element does not have the expected JSON type.
    private fun unexpectedType(element: JsonElement, type: KClass<*>, path: List<String>, suffix: String = ""): Throwable
    {
        // A type with no entry in JSON_TYPES gives UnsupportedTypeException instead of a mismatch.
        // The suffix is added to the expected type name, as with " or null".
        val expectedJsonType = JSON_TYPES[type] ?: return UnsupportedTypeException(type.toString())
        return UnexpectedTypeException(element, expectedJsonType + suffix, path)
    }

    private fun JsonElement.toJsonObject(path: List<String>): JsonObject =
        try {
            // Gson throws IllegalStateException when the element is not an object. It is rethrown
            // here with the path.
            asJsonObject
        }
        catch (e: IllegalStateException) {
            throw unexpectedType(this, JsonObject::class, path)
        }

    private fun JsonElement.toJsonArray(path: List<String>): JsonArray =
        try {
            asJsonArray
        }
        catch (e: IllegalStateException) {
            throw unexpectedType(this, JsonArray::class, path)
        }

    // JSON null yields null; anything other than a string primitive is rejected.
    private fun JsonElement.toStringOrNull(path: List<String>): String?
    {
        if (isJsonNull) {
            return null
        }
        val primitive = try {
            asJsonPrimitive
        }
        catch (e: IllegalStateException) {
            throw unexpectedType(this, String::class, path, " or null")
        }
        // A number or boolean primitive passes asJsonPrimitive but fails this check, so 5 is
        // rejected rather than turned into "5".
        if (!primitive.isString) {
            throw unexpectedType(this, String::class, path, " or null")
        }
        return primitive.asString
    }
}
