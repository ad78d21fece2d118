/*
 * Turns the "allowedAddresses" array of a JSON object into a single metric value. Every element
 * must be a JSON string, and the strings are sorted and joined with commas. A JsonException raised
 * during lookup or checking is logged and suppressed, and null is returned.
 */
package com.garterel.arista.eos.client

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
import com.vmware.kotluno.logSuppressedException
import kotlin.reflect.KClass

internal object AllowedAddressesMetric : (MetricDefinition, JsonObject) -> IMetric? {
    override fun invoke(metricDefinition: MetricDefinition, jsonObject: JsonObject): IMetric? {
        return try {
            val path = listOf("allowedAddresses")
            val pathToThis = emptyList<String>()

            // Both target types must have a JSON type mapping before any parsing. If one is
            // missing, UnsupportedTypeException is thrown up front.
            listOf(String::class, JsonArray::class).forEach {
                if (!JSON_TYPES.containsKey(it)) throw UnsupportedTypeException(it.toString())
            }

            val element = jsonObject.digElement(path, pathToThis)
            val arrayPath = pathToThis + path
            // Gson's asJsonArray throws IllegalStateException for a non-array, so it is turned
            // into a typed error that carries the full path.
            val array = try {
                element.asJsonArray
            } catch (e: IllegalStateException) {
                throw unexpectedType(element, JsonArray::class, arrayPath)
            }

            val value = array.mapIndexed { i, item ->
                val itemPath = arrayPath + i.toString()
                val primitive = try {
                    item.asJsonPrimitive
                } catch (e: IllegalStateException) {
                    throw unexpectedType(item, String::class, itemPath)
                }
                if (!primitive.isString) throw unexpectedType(item, String::class, itemPath)
                primitive.asString
            }.sorted().joinToString(",")

            // An empty array joins to an empty string, so no metric is produced.
            if (value.isEmpty()) {
                ExUnoLogger.debug("Empty array returned for ${metricDefinition.type}.")
                null
            } else {
                metricDefinition.toMetric(value)
            }
        } catch (e: JsonException) {
            logSuppressedException("Couldn't find ${metricDefinition.type}", e)
            null
        }
    }

    // Builds the error for an element that isn't of the expected JSON type.
    private fun unexpectedType(element: JsonElement, type: KClass<*>, path: List<String>): Throwable {
        // The error is returned rather than thrown, so callers write "throw unexpectedType(...)".
        val expectedJsonType = JSON_TYPES[type] ?: return UnsupportedTypeException(type.toString())
        return UnexpectedTypeException(element, expectedJsonType, path)
    }
}
