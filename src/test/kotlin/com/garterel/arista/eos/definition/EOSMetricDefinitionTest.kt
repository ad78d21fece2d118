/*
 * Checks how a JsonBased metric definition reads the value at its key path a, b and converts it to
 * the data type chosen by its as... call. The `value` helper runs extractMetric on the parsed JSON
 * and unwraps the value, so null means no metric. The cases cover each data type, values that are
 * null, of the wrong type or missing, and the blank-string default.
 */
package com.garterel.arista.eos.definition

import com.garterel.arista.eos.definition.EOSMetricDefinition.JsonBased
import com.garterel.arista.eos.gson
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class EOSMetricDefinitionTest {
    private fun value(metric: JsonBased, json: String) = metric.extractMetric(gson(json))?.value

    private fun metric() = JsonBased("value", "Value", listOf("a", "b"))

    @Test
    fun `values are read at the path as the metric's data type`() {
        assertEquals(true, value(metric().asBoolean(), """{"a": {"b": true}}"""))
        // Read as an integer, 3.7 loses its fraction and gives 3L.
        assertEquals(3L, value(metric().asInteger(), """{"a": {"b": 3.7}}"""))
        assertEquals(12L, value(metric().asCounter(), """{"a": {"b": 12}}"""))
        // An integer 5 read as a float gives 5.0.
        assertEquals(5.0, value(metric().asFloat(), """{"a": {"b": 5}}"""))
        assertEquals("up", value(metric().asEnum("up", "down"), """{"a": {"b": "up"}}"""))
        assertEquals("text", value(metric().asString(), """{"a": {"b": "text"}}"""))
        // With no as... data type set, even a present string gives no metric.
        assertNull(value(metric(), """{"a": {"b": "text"}}"""))
    }

    @Test
    fun `a null, a wrong type or a missing key gives no metric`() {
        listOf(metric().asBoolean(), metric().asInteger(), metric().asFloat(), metric().asEnum("up"), metric().asString()).forEach {
            assertNull(value(it, """{"a": {"b": null}}"""))
            assertNull(value(it, """{"a": {"b": [1]}}"""))
            assertNull(value(it, """{"a": {}}"""))
            // Even when the metric is optional, a path that runs through the number 1 gives null
            // and throws nothing.
            assertNull(value(it.asOptional(), """{"a": 1}"""))
        }
        // The string "true" is not accepted as a boolean, and on the next line the number 7 is not
        // accepted as a string.
        assertNull(value(metric().asBoolean(), """{"a": {"b": "true"}}"""))
        assertNull(value(metric().asString(), """{"a": {"b": 7}}"""))
    }

    @Test
    fun `a blank string gives the default when one is set, and otherwise no metric`() {
        // With no argument the default is "N/A", and a string of spaces counts as blank.
        assertEquals("N/A", value(metric().asStringWithDefaultWhenBlank(), """{"a": {"b": "  "}}"""))
        assertEquals("none", value(metric().asStringWithDefaultWhenBlank("none"), """{"a": {"b": ""}}"""))
        // Without a default, a blank string gives no metric, both as a string and as an enum.
        assertNull(value(metric().asString(), """{"a": {"b": " "}}"""))
        assertNull(value(metric().asEnum("up"), """{"a": {"b": ""}}"""))
    }
}
