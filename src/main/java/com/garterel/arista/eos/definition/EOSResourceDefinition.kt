package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command
import com.garterel.arista.eos.client.CommandResult
import com.garterel.excavator.JsonException
import com.garterel.excavator.dig
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.definition.IResourceDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.google.gson.JsonObject
import com.vmware.kotluno.logSuppressedException
import com.vmware.reprlib.Repr

/**
 * An implementation of [IResourceDefinition] that manages the metrics and events associated with EOS resources. An
 * [EOSResourceDefinition] handles the following key responsibilities:
 *
 * 1. Associate EOS [Command]s with resource metrics;
 * 2. Ensure EOS [Command]s are run and executed before attempting to extract metrics;
 * 3. Parse the result of EOS [Command]s into metrics and events when resource data is gathered.
 *
 * EOSResourceDefinition delegates to an ExUno [ResourceDefinition]. Use ExUno's [ResourceDefinition] to create
 * additional resource metrics and events that are not associated with an EOS [Command].
 *
 * @param resourceType specifies the resource type of the resource this definition is associated with.
 * @param sourceCommand the EOS command that should be used to source resource names and instance IDs.
 * @param pathToName a path to the resource identifier within the output of the [sourceCommand].
 * @param typeFilter states whether the resource identified by [sourceCommand] should be filtered out or not based on
 * data returned by [sourceCommand].
 */
class EOSResourceDefinition private constructor(
        val resourceType: ResourceType,
        private val sourceCommand: Command,
        private val pathToName: List<String>,
        private val typeFilter: TypeFilter,
        private val resourceDefinition: ResourceDefinition
        ): IResourceDefinition by resourceDefinition
{
    // The delegate is built from the type and its singular label, so labels shown by ExUno come
    // from resourceType.
    constructor(
            resourceType: ResourceType,
            sourceCommand: Command,
            pathToName: List<String>,
            typeFilter: TypeFilter = TypeFilter.None
    ): this(resourceType, sourceCommand, pathToName, typeFilter, ResourceDefinition(resourceType.type, resourceType.labelSingular))

    private val eosMetricDefinitionSet: MutableSet<EOSMetricDefinition> = mutableSetOf()
    val EOSMetricDefinitions: Set<EOSMetricDefinition>
        get() = eosMetricDefinitionSet

    /**
     * Used to construct a map between EOS [Command]s and JSON-based metrics.
     *
     * @see commandToMetrics
     */
    private val _commandToMetrics: MutableMap<Command, MutableList<EOSMetricDefinition.JsonBased>> = mutableMapOf()
    /**
     * The map of all EOS commands that should be run for resources to the metrics that should be extracted from the
     * results of the commands.
     */
    internal val commandToMetrics: Map<Command, List<EOSMetricDefinition.JsonBased>>
        get() = _commandToMetrics

    /**
     * Refers to a [EOSMetricDefinition] that contains the instance IDs that should be made available for all instances
     * of a resource. ID metrics are only needed for instanced resources.
     */
    private var instanceIdMetric: EOSMetricDefinition.InstanceId? = null

    /**
     * Adds the given collection of metric definitions to the resource.
     */
    internal fun withMetrics(command: Command, vararg metrics: EOSMetricDefinition): EOSResourceDefinition {
        // Calling this twice with the same command appends to its list. InstanceId definitions are
        // never placed in this map because they are not read from command output.
        _commandToMetrics.getOrPut(command) { mutableListOf() }.addAll(metrics.filterIsInstance<EOSMetricDefinition.JsonBased>())
        // Only the first InstanceId definition across all calls is kept; later ones are ignored
        // here but still reach the delegate below.
        metrics.filterIsInstance<EOSMetricDefinition.InstanceId>().firstOrNull()?.let {
            if(this.instanceIdMetric == null) this.instanceIdMetric = it
        }
        eosMetricDefinitionSet.addAll(metrics)
        resourceDefinition.withMetricDefinitions(metrics.asList())
        return this
    }

    /**
     * Adds the given collection of metric definitions to the resource.
     */
    internal fun withMetrics(metricList: List<Pair<Command, Array<out EOSMetricDefinition>>>) = apply { metricList.forEach { (command, metrics) -> withMetrics(command, *metrics) } }

    /**
     * Adds the given collection of synthetic metric definitions to the resource.
     */
    internal fun withSyntheticMetrics(vararg metricDefinitions: EOSMetricDefinition.Synthetic): EOSResourceDefinition {
        eosMetricDefinitionSet.addAll(metricDefinitions)
        resourceDefinition.withMetricDefinitions(metricDefinitions.asList())
        return this
    }

    /**
     * Adds the given collection of metric-based event definitions to the resource. Metric-based events do not
     * auto-collect, and rather, create events from already collected metrics.
     */
    fun withEvents(vararg eventDefinitions: EOSEventDefinition.MetricBased): EOSResourceDefinition {
        resourceDefinition.withEventDefinitions(eventDefinitions.asList())
        return this
    }

    /**
     * Adds the given collection of JSON-based event definitions to the resource.
     */
    fun withEvents(command: Command, vararg eventDefinitions: EOSEventDefinition.JsonBased): EOSResourceDefinition {
        //Used just to ensure that the appropriate command is run
        _commandToMetrics.getOrPut(command) { mutableListOf() }
        resourceDefinition.withEventDefinitions(eventDefinitions.asList())
        return this
    }

    /**
     * Extracts metric values that are contained in the results of EOS commands to create and collect resources
     * associated with this [EOSResourceDefinition].
     *
     * @param commandToResults a map of EOS commands and their respective results. For this method to run
     * successfully, the map must contain a result for the [sourceCommand].
     */
    internal fun buildResourcesFromJsonMetrics(commandToResults: Map<Command, CommandResult>): List<ExUnoResource> {
        // Results for commands with no registered metrics or events are dropped. Failed commands
        // are logged and dropped, so later lookups treat them as absent. The `!!` holds because of
        // the containsKey filter.
        val commandToJsonObject = commandToResults
                .filter { commandToMetrics.containsKey(it.key) }
                .mapNotNull { (command, result) ->
                    when(result) {
                        is CommandResult.Success -> command to result.jsonObject
                        else -> {
                            ExUnoLogger.warn("The ${Repr.repr(command.commandString)} command failed to run successfully. The following metrics will not be present on ${resourceType.labelSingular} resources: ${commandToMetrics[command]!!.map { it.typeLabel }.sorted().joinToString()}")
                            null
                        }
                    }
                }
                .toMap()

        // The source command must have been registered through withMetrics or withEvents.
        // Otherwise its result is filtered out above, this lookup is always null, and no resources
        // are ever built.
        val sourceResult = commandToJsonObject[sourceCommand]

        if (sourceResult == null) {
            ExUnoLogger.warn("The ${Repr.repr(sourceCommand.commandString)} command did not complete successfully and is required to create ${resourceType.labelSingular} resources. Unable to create ${resourceType.labelPlural} this collection.")
            return emptyList()
        }

        // A TopLevel source yields at most one resource. An Instanced source yields one per
        // instance ID that passes the filter.
        return when (sourceCommand.outputStructure) {
            is Command.OutputStructure.TopLevel -> {
                //Source command does not support instances, only top level objects
                val resource = buildResourceFromResults(sourceResult, commandToJsonObject) ?: return emptyList()
                //One resource
                listOf(resource)
            }
            is Command.OutputStructure.Instanced -> {
                processResourcesFromInstancedResults(commandToJsonObject)
            }
        }
    }

    /**
     * Iterates through a set of EOS [Command] results an extracts all resources that were identified.
     */
    private fun processResourcesFromInstancedResults(commandToJsonObject: Map<Command, JsonObject>): List<ExUnoResource> {
        val instanceToCommandToJsonObject = mutableMapOf<String, MutableMap<Command, JsonObject>>()

        // Every registered command is flattened here, so registering a TopLevel command on a
        // resource with an instanced source throws NotImplementedError during collection.
        commandToJsonObject.forEach { (command, jsonObject) ->
            //Flatten the object
            val instanceIdToResult: JsonObject = when (command.outputStructure) {
                is Command.OutputStructure.Instanced.Flat -> {
                    jsonObject
                }
                is Command.OutputStructure.Instanced.Nested -> {
                    getNestedCommandOutput(command.outputStructure, jsonObject)
                }
                is Command.OutputStructure.TopLevel -> throw NotImplementedError()
            }

            // Non-object entries are skipped. Each command appears once in commandToJsonObject, so
            // putIfAbsent stores at most one result per command for each instance.
            instanceIdToResult.entrySet().forEach { (instanceId, element) ->
                if (element is JsonObject) instanceToCommandToJsonObject.getOrPut(instanceId) { mutableMapOf() }.putIfAbsent(
                        command,
                        element
                )
            }
        }

        return createResourceFromInstance(instanceToCommandToJsonObject)
    }

    /**
     * Changes the format of the EOS command output from a nested, hierchical structure to a flattened structure.
     */
    private fun getNestedCommandOutput(outputStructure: Command.OutputStructure.Instanced.Nested, jsonObject: JsonObject): JsonObject {
        val retObj = JsonObject()
        jsonObject.entrySet()
                .map { it.value }
                .filterIsInstance<JsonObject>()
                .forEach { instance ->
                    try {
                        // JsonObject.add replaces an existing key, so when two parents hold the
                        // same sub-instance ID, the parent visited later wins. A parent lacking
                        // the path is logged and skipped while the other parents are still read.
                        instance.dig<JsonObject>(outputStructure.pathToSubInstanceMap).entrySet().forEach { sub ->
                            if(sub.value.isJsonObject) retObj.add(sub.key, sub.value)
                            else ExUnoLogger.debug("Value of sub instance is not a JsonObject. Skipping.")
                        }
                    } catch (e: JsonException) {
                        logSuppressedException("Unable to get sub instance map.", e)
                    }
                }
        return retObj
    }

    /**
     * Creates a resource for each instance ID that passes the type filter, using its EOS results.
     *
     * @param instanceToCommandToJsonObject a map of instance IDs to the results of each EOS command for that
     * instance.
     */
    private fun createResourceFromInstance(instanceToCommandToJsonObject: Map<String, Map<Command, JsonObject>>): List<ExUnoResource> {
        val destination = mutableListOf<ExUnoResource>()

        // An instance ID found only in non-source commands gets no resource. For example, an ID
        // present in a metric command but absent from the source output is logged and skipped.
        instanceToCommandToJsonObject.forEach instance@ { (instanceId, commandToResult) ->
            val sourceResult = commandToResult[sourceCommand]
            val resource = if (sourceResult == null) {
                ExUnoLogger.error("An entry for ${resourceType.labelSingular} resource with ID $instanceId was not found in the result of the ${Repr.repr(sourceCommand.commandString)} command. Unable to create a resource this collection.")
                null
            } else {
                // Determines whether the resource should be processed based on the filter's conditions
                val processResult = when (typeFilter) {
                    is TypeFilter.FieldValue -> {
                        val filterField = try {
                            sourceResult.dig<String>(typeFilter.pathToField)
                        } catch (e: JsonException) {
                            logSuppressedException("The filter field for ${resourceType.labelSingular} resource with ID $instanceId was absent in the result of the ${Repr.repr(sourceCommand.commandString)} command. Unable to create a resource this collection.", e)
                            null
                        }

                        // A missing or non-string field excludes the instance. The match is exact
                        // string equality, so "Ethernet" does not match "ethernet".
                        filterField?.let { it == typeFilter.targetValue } ?: false
                    }
                    is TypeFilter.None -> true
                }
                // The instance ID metric is attached only when an InstanceId definition was
                // registered. Otherwise it is null and no ID metric is added.
                if (processResult) buildResourceFromResults(sourceResult, commandToResult, instanceIdMetric?.toMetric(instanceId)) else null
            }

            if (resource == null) return@instance
            destination.add(resource)
        }
        return destination
    }

    /**
     * Generates a single resource based on the given resource result, optional instance ID metric if applicable, and
     * map of all resources to their respective EOS command results.
     */
    private fun buildResourceFromResults(resultForName: JsonObject, commandToJsonObject: Map<Command, JsonObject>, instanceIdMetric: IMetric? = null): ExUnoResource? {
        // A resource without a readable name is dropped, and this is logged only at trace level.
        val resourceName = try {
            resultForName.dig<String>(pathToName)
        } catch (e: JsonException) {
            ExUnoLogger.trace("Unable to successfully extract a non-null value for the name of a ${resourceType.labelSingular} resource. Path: $pathToName. Object: $resultForName")
            return null
        }

        // Commands registered only for events have empty metric lists and contribute nothing. A
        // missing result costs only that command's metrics, not the resource.
        val metrics = commandToMetrics.flatMap { (command, metricDefinitions) ->
            val result = commandToJsonObject[command]
            if (result == null) {
                ExUnoLogger.info("The ${Repr.repr(command.commandString)} command did not return a result for the ${resourceType.labelSingular} resource named $resourceName. The following metrics will not be present: ${commandToMetrics[command]!!.map { it.typeLabel }.sorted().joinToString() }")
                emptyList()
            } else metricDefinitions.mapNotNull { it.extractMetric(result) }
        }

        val allMetrics = metrics.toMutableList()
        instanceIdMetric?.let { allMetrics.add(it) }

        return try {
            // A KeyNotSpecifiedException drops only this resource and lets the remaining instances
            // be built.
            toResource(resourceName, allMetrics.toList())
        } catch (e: KeyNotSpecifiedException) {
            ExUnoLogger.warn(e.message + "; while attempting to create a ${resourceType.labelSingular} resource.")
            null
        }
    }

    override fun toString(): String = resourceDefinition.toString()

    sealed class TypeFilter {
        // With None, every instance that has a source entry becomes a resource.
        object None : TypeFilter()
        data class FieldValue(val pathToField: List<String>, val targetValue: String): TypeFilter()
    }
}
