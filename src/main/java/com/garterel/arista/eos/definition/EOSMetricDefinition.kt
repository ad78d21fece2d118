package com.garterel.arista.eos.definition

import com.garterel.excavator.JSON_TYPES
import com.garterel.excavator.JsonException
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.UnsupportedTypeException
import com.garterel.excavator.digElement
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.IMetric
import com.google.gson.JsonObject

/**
 * Custom wrapper class for the [MetricDefinition] class that
 * combines a configured metric with its associated JSON path
 * or calculation function.
 *
 * All [IMetricDefinition] methods delegate to [metricDefinition].
 */
abstract class EOSMetricDefinition private constructor(
    /**
     * Metric definition to use for generating metrics
     */
    protected val metricDefinition: MetricDefinition
): IMetricDefinition by metricDefinition {

    /**
     * Standard constructor used for instantiating instances
     * of any subclass.
     *
     * @param type the metric definition type.
     * @param typeLabel the metric definition label.
     */
    private constructor(type: String, typeLabel: String):
            this(MetricDefinition(type, typeLabel))

    /**
     * A set of all the parent types that have a one-to-many
     * relationship with [metricDefinition].
     */
    internal val parentOfTypes = mutableSetOf<ResourceType>()

    /**
     * The constant names are used verbatim as metadata keys through .name. Renaming or recasing a
     * constant changes the key that is written.
     */
    private enum class MetadataField {
        health_indicator_below_static_threshold,
        health_indicator_above_static_threshold,
        health_indicator_equals_static_threshold
    }

    /**
     * With no indent argument, output starts at zero spaces, the same as toString(0).
     */
    override fun toString(): String = toString(spaces = 0)
    override fun toString(spaces: Int): String = metricDefinition.toString(spaces)

    /**
     * Custom class that lets me extract a metric value from a JSON object.
     *
     * In addition to calculating the metric value, the calculation
     * function will also validate the value as well.
     */
    class JsonBased : EOSMetricDefinition {


        /**
         * The JSON path for identifying the value for [metricDefinition]
         * in the response JSON.
         */
        private val jsonPath: List<String>

        /**
         * Flag for indicating if the Metric is optional
         */
        private var optional = false

        /**
         * If not null, a blank string value will be this value.
         */
        private var defaultWhenBlank: String? = null

        /**
         * Custom function that calculates the value of the metric from a given [JsonObject]
         */
        private var valueCalculationFunction: (MetricDefinition, JsonObject) -> IMetric?


        /**
         * Standard constructor that should be used when creating instances of any
         * of these subclasses.
         *
         * @param label the metric definition type.
         * @param displayName the metric definition label.
         * @param path the JSON path for identifying the value for the metric
         *                 when given a JSON Object.
         */
        constructor(label: String, displayName: String, path: List<String>): super(label, displayName) {
            // This path is empty when the custom-function constructor is used, because that
            // constructor delegates here with emptyList().
            this.jsonPath = path
            // The data type is read each time the function runs, not when it is built. This means
            // as*() calls made after construction still choose the branch below.
            this.valueCalculationFunction = { _, jsonObject ->
                try {
                    // Only JsonException is caught below. Other exceptions thrown while extracting
                    // reach the caller of extractMetric.
                    when (dataType) {
                        // No type was ever set on the definition, so no value is produced and the
                        // JSON is not read.
                        null -> null
                        ExUnoDataType.BOOLEAN -> {
                            // The expected-type label in error messages comes from JSON_TYPES, so
                            // a missing entry fails before any lookup is made.
                            if (!JSON_TYPES.containsKey(Boolean::class)) {
                                throw UnsupportedTypeException(Boolean::class.toString())
                            }
                            val expectedType = "${JSON_TYPES[Boolean::class]} or null"
                            // A JSON null at the path yields no metric rather than an error.
                            val value: Boolean? = digElement(jsonObject, jsonPath, emptyList())
                                .takeIf { !it.isJsonNull }?.let {
                                    try {
                                        if (it.asJsonPrimitive.isBoolean) {
                                            it.asBoolean
                                        } else {
                                            throw UnexpectedTypeException(it, expectedType, jsonPath)
                                        }
                                    } catch (e: IllegalStateException) {
                                        throw UnexpectedTypeException(it, expectedType, jsonPath)
                                    }
                                }

                            value?.let { toMetric(it) }
                        }
                        // Counters and integers share this branch and differ only in the type set
                        // on the wrapped definition.
                        ExUnoDataType.COUNTER, ExUnoDataType.INTEGER -> {
                            if (!JSON_TYPES.containsKey(Number::class)) {
                                throw UnsupportedTypeException(Number::class.toString())
                            }
                            val expectedType = "${JSON_TYPES[Number::class]} or null"
                            val value: Number? = digElement(jsonObject, jsonPath, emptyList())
                                .takeIf { !it.isJsonNull }?.let {
                                    try {
                                        if (it.asJsonPrimitive.isNumber) {
                                            it.asNumber
                                        } else {
                                            throw UnexpectedTypeException(it, expectedType, jsonPath)
                                        }
                                    } catch (e: IllegalStateException) {
                                        throw UnexpectedTypeException(it, expectedType, jsonPath)
                                    }
                                }

                            // Counters and integers are truncated with toLong, so 3.7 becomes 3.
                            // Values beyond the Long range are not checked here.
                            value?.let { toMetric(it.toLong()) }
                        }
                        ExUnoDataType.ENUM -> {
                            if (!JSON_TYPES.containsKey(String::class)) {
                                throw UnsupportedTypeException(String::class.toString())
                            }
                            val expectedType = "${JSON_TYPES[String::class]} or null"
                            val value: String? = digElement(jsonObject, jsonPath, emptyList())
                                .takeIf { !it.isJsonNull }?.let {
                                    try {
                                        if (it.asJsonPrimitive.isString) {
                                            it.asString
                                        } else {
                                            throw UnexpectedTypeException(it, expectedType, jsonPath)
                                        }
                                    } catch (e: IllegalStateException) {
                                        throw UnexpectedTypeException(it, expectedType, jsonPath)
                                    }
                                }

                            // Blank enum values give no metric. defaultWhenBlank is not used for
                            // enums.
                            value
                                ?.takeUnless { it.isBlank() }
                                ?.let { toMetric(it) }
                        }
                        ExUnoDataType.DELIMITED_STRING -> {
                            // This type is never extracted, and the warning is logged again on
                            // every call.
                            ExUnoLogger.warn("Delimited String is not supported")
                            null
                        }
                        // Unlike ENUM, a blank value here can still produce a metric through
                        // defaultWhenBlank.
                        ExUnoDataType.STRING -> {
                            if (!JSON_TYPES.containsKey(String::class)) {
                                throw UnsupportedTypeException(String::class.toString())
                            }
                            val expectedType = "${JSON_TYPES[String::class]} or null"
                            val value: String? = digElement(jsonObject, jsonPath, emptyList())
                                .takeIf { !it.isJsonNull }?.let {
                                    try {
                                        if (it.asJsonPrimitive.isString) {
                                            it.asString
                                        } else {
                                            throw UnexpectedTypeException(it, expectedType, jsonPath)
                                        }
                                    } catch (e: IllegalStateException) {
                                        throw UnexpectedTypeException(it, expectedType, jsonPath)
                                    }
                                }

                            when {
                                value == null -> null
                                // A blank string, such as "" or "   ", maps to defaultWhenBlank
                                // only when one was set through asStringWithDefaultWhenBlank.
                                // Otherwise it gives no metric.
                                value.isBlank() -> defaultWhenBlank?.let { toMetric(it) }
                                else -> toMetric(value)
                            }
                        }
                        ExUnoDataType.FLOAT -> {
                            if (!JSON_TYPES.containsKey(Number::class)) {
                                throw UnsupportedTypeException(Number::class.toString())
                            }
                            val expectedType = "${JSON_TYPES[Number::class]} or null"
                            val value: Number? = digElement(jsonObject, jsonPath, emptyList())
                                .takeIf { !it.isJsonNull }?.let {
                                    try {
                                        if (it.asJsonPrimitive.isNumber) {
                                            it.asNumber
                                        } else {
                                            throw UnexpectedTypeException(it, expectedType, jsonPath)
                                        }
                                    } catch (e: IllegalStateException) {
                                        throw UnexpectedTypeException(it, expectedType, jsonPath)
                                    }
                                }

                            // Float values are always widened to Double, including values that
                            // JSON gives as integers, such as 5 becoming 5.0.
                            value?.let { toMetric(it.toDouble()) }
                        }
                    }
                } catch (e: JsonException) {
                    // Errors are logged unless the metric is optional and the message reports a
                    // missing key. An optional metric therefore stays silent only when its value
                    // is absent; a type mismatch is still logged. Either way no metric is
                    // returned.
                    if(!optional || e.message?.contains("Missing key ") != true) {
                        ExUnoLogger.trace(
                            "Encountered an exception when extracting the value for metric with " +
                                    "type ${getType()} with message: ${e.message}",
                            e
                        )
                    }

                    null
                }
            }
        }


        /**
         * Constructor that uses a custom function for calculating values
         * instead of a JSON path.
         *
         * @param label the metric definition type.
         * @param displayName the metric definition label.
         * @param valueCalculationFunction the function to use for calculating values.
         */
        constructor(
            label: String,
            displayName: String,
            valueCalculationFunction: (MetricDefinition, JsonObject) -> IMetric?
        ): this(label = label, displayName = displayName, path = emptyList()) {
            // The delegated constructor has already built the JSON-path function with an empty
            // path. It is replaced here, so that default function never runs for this instance.
            this.valueCalculationFunction = valueCalculationFunction
        }


        /**
         * Flags this metric as having a one-to-many relationship
         * with the given parent resource.
         *
         * @param resourceType parent resource type for this metric.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun withInternalRelationshipTo(resourceType: ResourceType): JsonBased {
            // Types are kept in a set, so adding the same parent again has no effect.
            parentOfTypes.add(resourceType)
            return this
        }

        /**
         * Flags this metric as being optional. If the metric does not exist it
         * will not be logged and a null value is returned.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asOptional(): JsonBased {
            // This does not change the return value, which is null whenever the value is missing.
            // It only suppresses the missing-key log.
            optional = true
            return this
        }

        /**
         * Extracts the value using [valueCalculationFunction].
         *
         * @param jsonObject the JSON object to extract the value from.
         *
         * @return extract associated value as an [IMetric] object.
         */
        internal fun extractMetric(jsonObject: JsonObject): IMetric? {
            // The wrapped definition is handed to the function. A custom function may use it to
            // build the metric or ignore it.
            return valueCalculationFunction(metricDefinition, jsonObject)
        }

        // NOT_AVAILABLE is the default argument for asStringWithDefaultWhenBlank.
        internal companion object {

            /**
             * Default value to use when converting Blank Strings
             */
            const val NOT_AVAILABLE = "N/A"
        }

        /**
         * If this metric is a string metric, but it's string value can
         * be blank use this to specify a default string value to use instead of the
         * blank string value.
         *
         * This function should only be called when we expect the string
         * metric to have a blank/empty value.
         *
         * @param default string to use as a default value when the string is blank
         * (default = [NOT_AVAILABLE])
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asStringWithDefaultWhenBlank(default: String = NOT_AVAILABLE): JsonBased {
            // The string type is set here because defaultWhenBlank is consulted only in the STRING
            // branch of the extraction function.
            metricDefinition.asString()
            this.defaultWhenBlank = default
            return this
        }

        /**
         * Flags this metric as a key property on this resource.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asKey(): JsonBased {
            metricDefinition.asKey()
            return this
        }

        /**
         * Flags this metric as a property on this resource.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asProperty(): JsonBased {
            metricDefinition.asProperty()
            return this
        }

        /**
         * Flags this metric as a boolean metric value.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asBoolean(): JsonBased {
            metricDefinition.asBoolean()
            return this
        }

        /**
         * Flags this metric as an Enum metric value.
         *
         * @param validValues the enum values we expect for this value.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asEnum(vararg validValues: String): JsonBased {
            // Values are collected into a set, so repeated arguments collapse. For example, "up",
            // "up", "down" yields two values.
            metricDefinition.asEnum(setOf(*validValues))
            return this
        }

        /**
         * Flags this metric as a integer metric that always increases.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asCounter(): JsonBased {
            metricDefinition.asCounter()
            return this
        }

        /**
         * Flags this metric as a float metric value.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asFloat(): JsonBased {
            metricDefinition.asFloat()
            return this
        }

        /**
         * Flags this metric as an integer metric value.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asInteger(): JsonBased {
            metricDefinition.asInteger()
            return this
        }

        /**
         * Flags this metric as a string metric value.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asString(): JsonBased {
            metricDefinition.asString()
            return this
        }

        /**
         * Sets the description for [metricDefinition]
         *
         * @param description the description to use
         *
         * @return this instance (for inline method chaining)
         */
        internal fun withDescription(description: String): JsonBased {
            metricDefinition.withDescription(description)
            return this
        }

        /**
         * Sets the units for this metric.
         *
         * @param unit the units to use for the metric.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun withUnits(unit: ExUnoUnit): JsonBased {
            metricDefinition.withUnits(unit)
            return this
        }

        /**
         * Sets the category for this metric.
         *
         * @param category the category to use for the metric.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun withCategory(category: ExUnoCategory): JsonBased {
            metricDefinition.withCategory(category)
            return this
        }

        /**
         * Flags this metric definition as referencing an external identifier.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asExternalIdentifier(): JsonBased {
            metricDefinition.asExternalIdentifier()
            return this
        }

        /**
         * Flags this metric definition as referencing an external companion identifier.
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asExternalReferenceToCompanion(): JsonBased {
            metricDefinition.asExternalReferenceToCompanion()
            return this
        }

        /**
         * Flags this metric definition as a Kpi metric (for high-level overview).
         *
         * @return this instance (for inline method chaining)
         */
        internal fun asKpi(): JsonBased {
            // A KPI is recorded only as the "KPI" tag on the wrapped definition. No separate field
            // holds it.
            metricDefinition.withTag("KPI")
            return this
        }

        /**
         * Flags this metric definition as a health indicator that checks if the value
         * is below the given static threshold.
         *
         * @param healthyValue the static threshold to use
         *
         * @return this instance (for inline method chaining)
         */
        internal fun healthBelowStaticThreshold(healthyValue: Int): JsonBased {
            // The threshold is stored as metadata text, so a value of 90 is written as "90".
            metricDefinition.withMetadata(
                MetadataField.health_indicator_below_static_threshold.name,
                healthyValue.toString()
            )
            return this
        }

        /**
         * Flags this metric definition as a health indicator that checks if the value
         * is above the given static threshold.
         *
         * @param healthyValue the static threshold to use
         *
         * @return this instance (for inline method chaining)
         */
        internal fun healthAboveStaticThreshold(healthyValue: Int): JsonBased {
            // The threshold is stored as metadata text, so a value of 0 is written as "0".
            metricDefinition.withMetadata(
                MetadataField.health_indicator_above_static_threshold.name,
                healthyValue.toString()
            )
            return this
        }

        /**
         * Flags this metric definition as a health indicator that checks if the value
         * equals the given value.
         *
         * @param healthyValue the value to use
         *
         * @return this instance (for inline method chaining)
         */
        internal fun healthEqualsStaticThreshold(healthyValue: String): JsonBased {
            // This value is stored as-is and is not checked against the metric's type or its enum
            // values.
            metricDefinition.withMetadata(
                MetadataField.health_indicator_equals_static_threshold.name,
                healthyValue
            )
            return this
        }
    }


    /**
     * Specialized Metric Definition class that is only used for
     * creating ID metrics for each resource type.
     *
     * @param apiType the type of API resource we're generating an ID for.
     */
    class InstanceId(apiType: ApiType): EOSMetricDefinition(ID_METRIC_TYPE, "ID") {

        /**
         * Every ID metric is a string key in the DETAILS category, whatever the resource type.
         */
        init {
            metricDefinition.asKey()
            metricDefinition.asString()
            metricDefinition.withCategory(ExUnoCategory.DETAILS)
            // The description uses the enum constant name, for example "The instance ID of the
            // VLAN."
            metricDefinition.withDescription("The instance ID of the $apiType.")
        }

        /**
         * Types of resources that this can be used on.
         */
        enum class ApiType {

            /**
             * Interface resource type.
             */
            Interface,

            /**
             * VLAN resource type.
             */
            VLAN
        }
    }


    /**
     * Generic Synthetic Metric Definition class.
     *
     * @param metricDefinition the metric definition to use.
     */
    class Synthetic(metricDefinition: MetricDefinition): EOSMetricDefinition(metricDefinition)
}
