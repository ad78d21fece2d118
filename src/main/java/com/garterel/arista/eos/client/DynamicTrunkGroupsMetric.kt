/*
 * Turns the string array at switchportInfo.dynamicTrunkGroups in the given JSON object into one
 * metric value, joining the names with commas. Each element of the wrong JSON type raises an
 * UnexpectedTypeException that carries the path to that element. Any JsonException is logged as
 * suppressed and gives null, as does an empty result.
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
import com.google.gson.JsonObject
import com.vmware.kotluno.logSuppressedException
import com.vmware.reprlib.Repr
import kotlin.reflect.KClass

object DynamicTrunkGroupsMetric: (MetricDefinition, JsonObject) -> IMetric? {
    override fun invoke(metricDefinition: MetricDefinition, jsonObject: JsonObject): IMetric? {
        return try {
            val path = listOf("switchportInfo", "dynamicTrunkGroups")
            val element = jsonObject.digElement(path, emptyList())
            // Wrong JSON types are reported as UnexpectedTypeException, like the rest of the parsing errors
            val array = try {
                // Gson's asJsonArray throws IllegalStateException for a non-array element, so it
                // is converted here.
                element.asJsonArray
            } catch (e: IllegalStateException) {
                throw UnexpectedTypeException(element, expectedJsonType(JsonArray::class), path)
            }
            val trunkGroups = array
                .mapIndexed { index, item ->
                    val itemPath = path + index.toString()
                    val primitive = try {
                        item.asJsonPrimitive
                    } catch (e: IllegalStateException) {
                        throw UnexpectedTypeException(item, expectedJsonType(String::class), itemPath)
                    }
                    // asJsonPrimitive also accepts numbers and booleans, so this check rejects
                    // values such as 5 or true.
                    if (!primitive.isString) {
                        throw UnexpectedTypeException(item, expectedJsonType(String::class), itemPath)
                    }
                    primitive.asString
                }
                .joinToString(",")
            
            // ["Tg1","Tg2"] becomes "Tg1,Tg2". An empty array, or one holding a single empty
            // string, joins to "" and yields null.
            if (trunkGroups.isNotEmpty()) {
                metricDefinition.toMetric(trunkGroups)
            } else {
                ExUnoLogger.debug("No dynamic trunk groups.")
                null
            }
        } catch (e: JsonException) {
            logSuppressedException("Encountered a JsonException when attempting to determine the ${Repr.repr(metricDefinition.typeLabel)} metric on an interface.", e)
            null
        }
    }

    /**
     * Maps a Kotlin class to its JSON type name for error messages, throwing
     * UnsupportedTypeException for any class missing from JSON_TYPES.
     */
    private fun expectedJsonType(type: KClass<*>): String =
        JSON_TYPES[type] ?: throw UnsupportedTypeException(type.toString())
}
