/*
 * Checks the metric-based events of SWITCH_DEFINITION. The `eventsFor` helper builds one switch
 * resource holding only the metrics asked for. It runs each MetricBased event definition over that
 * resource and renders its events as "type severity: message" for comparison.
 */
package com.garterel.arista.eos.definition

import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.result.ExUnoResource
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SwitchEventsTest {
    private fun eventsFor(coolingStatus: String?, shutdownOnInsufficientFans: Boolean?): List<String> {
        // A null argument leaves that metric out entirely, so the test can tell a missing metric
        // from a metric with another value.
        val metrics = listOfNotNull(
            coolingStatus?.let { MetricDefinition("system_cooling_status", "System Cooling Status").asEnum(setOf(it)).toMetric(it) },
            shutdownOnInsufficientFans?.let { MetricDefinition("shutdown_on_insufficient_fans", "Shutdown").asBoolean().toMetric(it) })
        val switch = ExUnoResource("switch", "leaf1", metrics)
        // Event definitions that are not MetricBased are filtered out and are not run here.
        SWITCH_DEFINITION.eventDefinitions.filterIsInstance<EOSEventDefinition.MetricBased>().forEach { it.addEvents(listOf(switch)) }
        return switch.events.map { "${it.type} ${it.severity}: ${it.message}" }
    }

    @Test
    fun `the cooling events fire only on their conditions`() {
        // Both events fire, in this order, and each message names the metric by its label.
        assertEquals(listOf(
            "insufficient_fans_detected CRITICAL: The System Cooling Status metric has a value of insufficientFans.",
            "automatic_shutdown_is_disabled WARNING: The Shutdown metric value has a value of false."),
            eventsFor("insufficientFans", false))
        assertEquals(emptyList<String>(), eventsFor("coolingOk", true))
        // "InsufficientFans" differs from the trigger value only in case and fires nothing, so the
        // match is case-sensitive. Without a shutdown metric, no warning is raised either.
        assertEquals(emptyList<String>(), eventsFor("InsufficientFans", null))
    }
}
