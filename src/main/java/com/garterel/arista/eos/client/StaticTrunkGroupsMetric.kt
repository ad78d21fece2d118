/*
 * Reads the `switchportInfo.staticTrunkGroups` array from an interface's JSON, requires every
 * entry to be a JSON string, and joins the entries with commas to form the metric value. An empty
 * result, or any JsonException raised along the way, yields null instead of a metric. The private
 * asType helper does each typed conversion and carries a path so type errors show where in the
 * JSON they occurred.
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
import com.google.gson.JsonPrimitive
import com.vmware.kotluno.logSuppressedException
import com.vmware.reprlib.Repr

/**
 * The static trunk groups metric
 * Source: Element[`switchportInfo`][`staticTrunkGroups`]
 */
object StaticTrunkGroupsMetric : (MetricDefinition, JsonObject) -> IMetric? {
    override fun invoke(metricDefinition: MetricDefinition, jsonObject: JsonObject): IMetric? {
        try {
            val staticTrunkGroupsLabel = "staticTrunkGroups"
            val staticTrunkGroupsArrayPath = listOf("switchportInfo", staticTrunkGroupsLabel)
            // The path list is kept so it can be reused as the base path for each array entry's
            // error reporting.
            val staticTrunkGroupsArrayElement = jsonObject.digElement(staticTrunkGroupsArrayPath, emptyList())
                .asType<JsonArray>(staticTrunkGroupsArrayPath)

            // Each entry's path is the array path plus its index, for example ["switchportInfo",
            // "staticTrunkGroups", "1"] for the second entry, and a single non-string entry aborts
            // the whole metric.
            val staticTrunkGroups = staticTrunkGroupsArrayElement.mapIndexed { i, item ->
                val staticTrunkGroupPath = staticTrunkGroupsArrayPath.plus(i.toString())

                item.asType<String>(staticTrunkGroupPath)
            }.joinToString(",")

            // The joined text is empty for an empty array and also for [""], so both give null,
            // while ["A", "B"] gives "A,B".
            return if(staticTrunkGroups.isEmpty()) {
                ExUnoLogger.debug("No static trunk groups.")
                null
            }
            else {
                metricDefinition.toMetric(staticTrunkGroups)
            }
        }
        catch (e: JsonException) {
            // Only JsonException is caught here, and other exceptions propagate to the caller.
            logSuppressedException("Encountered a JsonException when attempting to determine the ${Repr.repr(metricDefinition.typeLabel)} metric on an interface.", e)
        }

        return null
    }

    /**
     * Converts the element to [T], throwing [UnexpectedTypeException] when the JSON type doesn't match
     * and [UnsupportedTypeException] when [T] has no JSON counterpart.
     */
    private inline fun <reified T : Any> JsonElement.asType(path: List<String>): T {
        // The check runs before any conversion so that a target type without a JSON counterpart
        // fails the same way on every input.
        if (!JSON_TYPES.containsKey(T::class)) {
            throw UnsupportedTypeException(T::class.toString())
        }

        // Object and array targets return directly, and anything else must be a primitive; Gson's
        // asJson accessors throw IllegalStateException on a kind mismatch, which is rethrown with
        // the path.
        val primitive: JsonPrimitive = try {
            when (T::class) {
                JsonObject::class -> return asJsonObject as T
                JsonArray::class -> return asJsonArray as T
                else -> asJsonPrimitive
            }
        }
        catch (e: IllegalStateException) {
            val expectedJsonType = JSON_TYPES[T::class] ?: throw UnsupportedTypeException(T::class.toString())
            throw UnexpectedTypeException(this, expectedJsonType, path)
        }

        // The kind is checked first because Gson's asString would turn the number 5 into "5"
        // rather than rejecting it.
        val isExpectedType = when (T::class) {
            String::class -> primitive.isString
            Number::class -> primitive.isNumber
            Boolean::class -> primitive.isBoolean
            else -> throw UnsupportedTypeException(T::class.toString())
        }
        if (!isExpectedType) {
            val expectedJsonType = JSON_TYPES[T::class] ?: throw UnsupportedTypeException(T::class.toString())
            throw UnexpectedTypeException(this, expectedJsonType, path)
        }

        return when (T::class) {
            String::class -> primitive.asString as T
            Number::class -> primitive.asNumber as T
            Boolean::class -> primitive.asBoolean as T
            else -> throw UnsupportedTypeException(T::class.toString())
        }
    }
}
