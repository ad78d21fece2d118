/*
 * Builds one string metric from the "vms" array of a switch JSON object. Each element must be a
 * JSON object; vmMacAddressValue turns each one into text, and the texts are joined with commas. A
 * non-array or non-object is rethrown as an excavator type exception that carries its path. A
 * JsonException is logged and suppressed, so the caller gets null, as it does for an empty result.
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
import com.vmware.kotluno.logSuppressedException
import kotlin.reflect.KClass

class ConnectedVmMacAddressesMetric : (MetricDefinition, JsonObject) -> IMetric? {
    override fun invoke(metricDefinition: MetricDefinition, jsonObject: JsonObject): IMetric? {
        try {
            val path = listOf("vms")
            val vmsElement = jsonObject.digElement(path, emptyList())
            val vms = try {
                vmsElement.asJsonArray
            } catch (e: IllegalStateException) {
                // Gson's asJsonArray throws IllegalStateException on a non-array, and this turns
                // it into an exception that reports the path ["vms"].
                throw unexpectedType(vmsElement, JsonArray::class, path)
            }
            val vmsParsed = vms.mapIndexed { index, vm ->
                try {
                    vm.asJsonObject
                } catch (e: IllegalStateException) {
                    // The path names the offending element, so a non-object at index 2 is reported
                    // at ["vms", "2"].
                    throw unexpectedType(vm, JsonObject::class, path + index.toString())
                }
            }.joinToString(separator = ",", transform = vmMacAddressValue)
            // An empty "vms" array joins to "", which gives no metric rather than a blank value.
            return if (vmsParsed.isEmpty()) {
                ExUnoLogger.debug("No VMs.")
                null
            } else {
                metricDefinition.toMetric(vmsParsed)
            }
        } catch (e: JsonException) {
            logSuppressedException("VMs not found for ${ResourceType.Switch.labelSingular}.", e)
            return null
        }
    }

    // Turns a failed Gson conversion into the excavator's typed exception for the given path.
    private fun unexpectedType(element: JsonElement, type: KClass<*>, path: List<String>): Throwable {
        val expectedJsonType = JSON_TYPES[type] ?: return UnsupportedTypeException(type.toString())
        return UnexpectedTypeException(element, expectedJsonType, path)
    }
}
