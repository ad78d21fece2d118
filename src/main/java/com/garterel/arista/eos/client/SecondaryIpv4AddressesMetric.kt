/*
 * Builds one metric from the "interfaceAddress" array of a JSON response: the secondary IPv4
 * address strings found under each entry's "secondaryIps" object, with duplicates removed, sorted
 * and comma-joined. Malformed data is logged and skipped at three levels. A bad array returns
 * null, a bad interface entry contributes nothing, and a bad secondary entry is dropped. The
 * private helpers convert gson elements and turn gson's IllegalStateException into excavator
 * exceptions that carry the JSON path, so each catch block in invoke handles JsonException alone.
 */
package com.garterel.arista.eos.client

import com.garterel.excavator.JSON_TYPES
import com.garterel.excavator.JsonException
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.UnsupportedTypeException
import com.garterel.excavator.digElement
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.result.IMetric
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.vmware.kotluno.logSuppressedException
import kotlin.reflect.KClass

internal object SecondaryIpv4AddressesMetric: (MetricDefinition, JsonObject) -> IMetric? {

    override fun invoke(metricDefinition: MetricDefinition, jsonRoot: JsonObject): IMetric? {
        val interfaceAddresses = try {
            val path = listOf("interfaceAddress")
            // Each element must be an object, and its index is appended to the path, e.g.
            // ["interfaceAddress", "2"], so an error names the bad entry; any such failure
            // abandons the whole metric.
            jsonRoot.digElement(path, emptyList()).toJsonArray(path)
                    .mapIndexed { index, element -> element.toJsonObject(path + index.toString()) }
        } catch (e: JsonException) {
            logSuppressedException(Command.Interfaces.getJsonExceptionMessage(metricDefinition), e)
            return null
        }

        // A failing interface entry yields an empty list, so the other entries still contribute.
        return interfaceAddresses.flatMap { interfaceAddress: JsonObject ->
            try {
                val path = listOf("secondaryIps")
                val secondaryAddresses = interfaceAddress.digElement(path, emptyList()).toJsonObject(path)

                secondaryAddresses.entrySet()
                        .mapNotNull {
                            // Values that are not objects are dropped without logging.
                            if (it.value !is JsonObject)
                                null
                            else
                                try {
                                    val addressPath = listOf("address")
                                    it.value.asJsonObject.digElement(addressPath, emptyList()).toJsonString(addressPath)
                                } catch (e: JsonException) {
                                    logSuppressedException(Command.Interfaces.getJsonExceptionMessage(metricDefinition), e)
                                    null
                                }
                        }
            } catch (e: JsonException) {
                logSuppressedException(Command.Interfaces.getJsonExceptionMessage(metricDefinition), e)
                emptyList<String>()
            }
        }
                .toSet()
                .sorted()
                .joinToString(",")
                .takeIf { it.isNotBlank() }
                ?.let {
                    metricDefinition.toMetric(it)
                }
    }

    // The conversions below report a type mismatch as a JsonException instead of gson's IllegalStateException
    private fun JsonElement.toJsonObject(path: List<String>?): JsonObject =
            try {
                asJsonObject
            } catch (e: IllegalStateException) {
                throw unexpectedType(JsonObject::class, path)
            }

    private fun JsonElement.toJsonArray(path: List<String>?): JsonArray =
            try {
                asJsonArray
            } catch (e: IllegalStateException) {
                throw unexpectedType(JsonArray::class, path)
            }

    private fun JsonElement.toJsonString(path: List<String>?): String {
        val primitive = try {
            asJsonPrimitive
        } catch (e: IllegalStateException) {
            throw unexpectedType(String::class, path)
        }
        // Numbers and booleans are primitives too, so they are rejected here rather than turned
        // into text by asString.
        if (!primitive.isString) {
            throw unexpectedType(String::class, path)
        }
        return primitive.asString
    }

    private fun JsonElement.unexpectedType(type: KClass<*>, path: List<String>?): Throwable {
        // The throwable is returned, not thrown, so callers throw it themselves.
        val expectedJsonType = JSON_TYPES[type] ?: return UnsupportedTypeException(type.toString())
        return UnexpectedTypeException(this, expectedJsonType, path)
    }
}
