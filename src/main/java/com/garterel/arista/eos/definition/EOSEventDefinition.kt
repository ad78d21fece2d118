package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command
import com.garterel.arista.eos.client.CommandResult
import com.garterel.exuno.common.ExUnoIndenter
import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.definition.IEventDefinition
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResourceEvent.Severity
import com.google.gson.JsonObject
import com.vmware.reprlib.Repr

/**
 * Every IEventDefinition call is forwarded to the wrapped EventDefinition. The builder methods
 * below change that one object in place.
 */
sealed class EOSEventDefinition private constructor(protected val eventDefinition: EventDefinition) : IEventDefinition
    by eventDefinition {

    // Because the primary constructor is private, each subclass instance always gets its own fresh
    // EventDefinition built from type and label.
    constructor(type: String, typeLabel: String) : this(EventDefinition(type, typeLabel))

    override fun toString() = toString(0)

    override fun toString(spaces: Int): String {
        val indent = ExUnoIndenter.getIndent(spaces)
        return when (this) {
            is MetricBased -> {
                // The boolean target is converted to a string before going through Repr.repr, so
                // both kinds of condition print the same way.
                val conditionText = when (operation) {
                    is MetricBased.Operation.BooleanMetricIs ->
                        "$targetMetric == ${Repr.repr(operation.targetValue.toString())}"
                    is MetricBased.Operation.StringMetricIs ->
                        "$targetMetric == ${Repr.repr(operation.targetValue)}"
                }
                "${eventDefinition.toString(spaces)}\n$indent  Condition: $conditionText"
            }
            is JsonBased -> TODO()
        }
    }

    /**
     * Creates a new [EventDefinition] based on a metric ([IMetric]) having a
     * boolean or string value.
     */
    class MetricBased internal constructor(type: String, typeLabel: String, internal val targetMetric: String, internal val operation: Operation)
        : EOSEventDefinition(type, typeLabel) {

        /**
         * Defines the type of operation the event will perform. An operation is applied to
         * a metric's findings to ascertain whether or not an event should be created for the
         * metric.
         */
        internal sealed class Operation {
            /**
             * Produces a pretty English representation of the [Operation].
             */
            abstract fun getMessage(metric: IMetric): String

            /**
             * Decides whether or not the operation indicates that an event
             * should be created on the resource.
             */
            abstract fun shouldCreateEvent(metric: IMetric): Boolean

            /**
             * Targets boolean value metrics and bases event creation on whether
             * the metric has a target value.
             */
            internal class BooleanMetricIs(internal val targetValue: Boolean) : Operation() {
                override fun getMessage(metric: IMetric)
                        = "The ${metric.typeLabel} metric value has a value of ${metric.booleanValue}."

                /**
                 * Only an exact match with the target creates an event. The value false is just as
                 * valid a target as true.
                 */
                override fun shouldCreateEvent(metric: IMetric)
                        = metric.booleanValue == targetValue
            }

            /**
             * Targets string value metrics and bases event creation on whether
             * the metric has a target value.
             */
            internal class StringMetricIs(internal val targetValue: String) : Operation() {
                override fun getMessage(metric: IMetric)
                        = "The ${metric.typeLabel} metric has a value of ${metric.stringValue}."

                /**
                 * Comparison is exact and case-sensitive. A null string value never equals the
                 * non-null target.
                 */
                override fun shouldCreateEvent(metric: IMetric)
                        = metric.stringValue == targetValue
            }
        }

        /**
         * Resources that lack the target metric are skipped without an event. Each call adds at
         * most one event per resource, so calling twice on the same list adds the events again.
         */
        internal fun addEvents(resources: List<ExUnoResource>) {
            resources.forEach { resource ->
                resource.getMetric(targetMetric)?.let { targetMetric ->
                    if (operation.shouldCreateEvent(targetMetric)) {
                        // The message is built from the matched metric, so it reports that
                        // resource's own value.
                        resource.addEvent(eventDefinition.toEvent(operation.getMessage(targetMetric)))
                    }
                }
            }
        }

        /**
         * Changes this definition's severity in place and returns the same instance for chaining.
         * Any severity outside the six listed leaves the current severity unchanged.
         */
        internal fun withSeverity(severity: Severity): MetricBased {
            when (severity) {
                Severity.FATAL  -> eventDefinition.asFatal()
                Severity.CRITICAL -> eventDefinition.asCritical()
                Severity.SERIOUS  -> eventDefinition.asSerious()
                Severity.WARNING  -> eventDefinition.asWarning()
                Severity.INFO   -> eventDefinition.asInfo()
                Severity.DEBUG  -> eventDefinition.asDebug()
                else -> {}
            }
            return this
        }

        /**
         * Sets the recommendation on the shared EventDefinition and returns this instance for
         * chaining.
         */
        internal fun withRecommendation(recommendation: String): MetricBased {
            eventDefinition.withRecommendation(recommendation)
            return this
        }
    }

    /**
     * Targets values collected from the JSON output of a [Command].
     */
    class JsonBased internal constructor(type: String, typeLabel: String, internal val operation: Operation)
        : EOSEventDefinition(type, typeLabel) {

        internal fun addEvents(resourceDefinition: EOSResourceDefinition,
                               commandToResults: Map<Command, CommandResult>,
                               resources: List<ExUnoResource>) {
            TODO()
        }

        private fun consolidateKeys(keys: List<String>): String {
            return keys.joinToString("_ROFL_")
        }

        /**
         * Works the same way as the metric-based version: it changes the severity in place, and
         * any unlisted severity changes nothing.
         */
        internal fun withSeverity(severity: Severity): JsonBased {
            when (severity) {
                Severity.FATAL  -> eventDefinition.asFatal()
                Severity.CRITICAL -> eventDefinition.asCritical()
                Severity.SERIOUS  -> eventDefinition.asSerious()
                Severity.WARNING  -> eventDefinition.asWarning()
                Severity.INFO   -> eventDefinition.asInfo()
                Severity.DEBUG  -> eventDefinition.asDebug()
                else -> {}
            }
            return this
        }

        /**
         * Defines the type of operation the event will perform. An operation is applied to
         * a metric's findings to ascertain whether or not an event should be created for the
         * metric.
         */
        internal sealed class Operation {
            /**
             * Describes an array located by [pathToArray] whose items are matched on the field at
             * [pathToField] against [targetValue].
             */
            data class ValueInArray(private val pathToArray: List<String>,
                                    private val pathToField: List<String>,
                                    private val targetValue: String,
                                    private val messageCalculationFunction: (JsonObject) -> String
            ) : Operation() {

                fun getMessagesToCreateEventsWith(jsonObject: JsonObject): List<String> {
                    TODO()
                }
            }
        }
    }
}
