package com.garterel.arista.eos

import com.garterel.arista.eos.client.Command
import com.garterel.arista.eos.client.CommandResult
import com.garterel.arista.eos.client.IClient
import com.garterel.arista.eos.definition.EOSEventDefinition
import com.garterel.arista.eos.definition.EOSResourceDefinition
import com.garterel.arista.eos.definition.ETHERNET_INTERFACE
import com.garterel.arista.eos.definition.FABRIC_INTERFACE
import com.garterel.arista.eos.definition.ID_METRIC_TYPE
import com.garterel.arista.eos.definition.LOOPBACK_INTERFACE
import com.garterel.arista.eos.definition.PORT_CHANNEL_INTERFACE
import com.garterel.arista.eos.definition.ResourceType
import com.garterel.arista.eos.definition.SUB_INTERFACE
import com.garterel.arista.eos.definition.SWITCH_DEFINITION
import com.garterel.arista.eos.definition.TUNNEL_INTERFACE
import com.garterel.arista.eos.definition.VLAN
import com.garterel.arista.eos.definition.VLAN_INTERFACE
import com.garterel.arista.eos.definition.VXLAN_INTERFACE
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IRelationship
import com.garterel.exuno.result.IResource
import com.vmware.kotluno.Timer

/**
 * Static Object used to Collect ExUno Resources from EOS Responses
 */
object Collector {
    /**
     * List of EOS Resource Definitions available to be run
     */
    internal val resourceDefinitions: List<EOSResourceDefinition> by lazy { listOf(
        ETHERNET_INTERFACE,
        FABRIC_INTERFACE,
        LOOPBACK_INTERFACE,
        PORT_CHANNEL_INTERFACE,
        SUB_INTERFACE,
        SWITCH_DEFINITION,
        TUNNEL_INTERFACE,
        VLAN,
        VLAN_INTERFACE,
        VXLAN_INTERFACE
    ) }

    /**
     * Runs EOS commands through the requested IClient and generates ExUno Resources / Collection Results
     */
    fun collect(
        client: IClient
    ): ICollectionResult {
        val timerId1 = Timer.capture("Concurrently running commands")
        val results = try {
            // The timer is completed in a finally block so it is always closed, even when
            // runCommands throws and the exception leaves collect.
            val commands = resourceDefinitions.flatMap { it.commandToMetrics.keys }.toSet().toTypedArray()

            client.runCommands(*commands)
        } finally {
            Timer.complete(timerId1)
        }

        val timerId2 = Timer.capture("Building resources from results")
        val resources = try {
            // Every definition gets the full results map and picks out the commands it needs, so
            // it does not matter which definition asked for a command.
            resourceDefinitions.flatMap { it.buildResourcesFromJsonMetrics(results) }
        } finally {
            Timer.complete(timerId2)
        }

        val timerId3 = Timer.capture("Calculating synthetic metrics")
        // Duration metrics go only on the first switch resource found. If no switch was built,
        // this step adds nothing.
        try {
            //See if the switch was found
            resources.firstOrNull { it.type == SWITCH_DEFINITION.type }?.also { switchResource ->
                //Calculate how long it took to query the switch
                addCommandDurationMetricsToSwitch(results, switchResource)
            }
        } finally {
            Timer.complete(timerId3)
        }

        // Only definitions that have event definitions are visited, and a type with no built
        // resources is skipped before its timer starts.
        resourceDefinitions.filter { it.eventDefinitions.isNotEmpty() }.forEach { resourceDefinition ->
            //Filter the list of created resources by type
            val currentResources = resources.filter { it.type == resourceDefinition.type }

            //If there are no resources to evaluate continue
            if(currentResources.isEmpty()) return@forEach

            val timerId4 = Timer.capture("Calculating events for ${resourceDefinition.resourceType.labelPlural}")
            try {
                //Calculate any needed events associated with that resource type
                resourceDefinition.eventDefinitions.filterIsInstance<EOSEventDefinition.MetricBased>().forEach {
                    // Only MetricBased event definitions are evaluated here; other event
                    // definition kinds are not run in this step.
                    it.addEvents(currentResources)
                }
            } finally {
                Timer.complete(timerId4)
            }
        }

        //Register Parent Child Relationships
        val timerId5 = Timer.capture("Calculating Resource Relationships")
        val relationships = try {
            createRelationships(resources)
        } finally {
            Timer.complete(timerId5)
        }

        //Return collection result
        val timerId6 = Timer.capture("Building the ExUnoCollectionResult")
        return try {
            ExUnoCollectionResult(
                resources,
                relationships
            )
        } finally {
            Timer.complete(timerId6)
        }
    }

    /**
     * Iterates through a list of resources and maps out all the relationships between them
     */
    private fun createRelationships(resources: List<ExUnoResource>): List<IRelationship> {
        val timerId1 = Timer.capture("Calculating Relationships: Grouping Relationships by Type")
        val resourcesByType = try {
            resources.groupBy { it.type }
        } finally {
            Timer.complete(timerId1)
        }

        val timerId2 = Timer.capture("Calculating Relationships: Grouping Relationships by ID Metric")
        val idMetricLookup = try {
            // Keys are lowercased to match the lowercased child IDs split below. Resources without
            // an ID metric are grouped under a null key, which a split ID never matches.
            resources.groupBy { it.getMetricStringValue(ID_METRIC_TYPE)?.toLowerCase() }
        } finally {
            Timer.complete(timerId2)
        }

        //Create all the relationships for a specific resource type at a time
        return resourcesByType.flatMap { (resourceType, listOfResources) ->
            val timerId3 = Timer.capture("Calculating Relationships: $resourceType")
            try {
                when (resourceType) {
                    // A switch is related to every resource of each type named by its relationship
                    // definitions, with no ID matching, so it goes through its own path.
                    ResourceType.Switch.type -> createSwitchRelationships(
                        switches = listOfResources,
                        resourcesByType = resourcesByType
                    )
                    else -> {
                        //Get every relationship definition associated with the given resource type
                        val relationshipDefs = COLLECTION_RESULT_DEFINITION.relationshipDefinitions
                            .filter { it.resourceOneType == resourceType }
                        // A resource type with no matching resource definition yields no
                        // relationships.
                        val resourceDefinition = resourceDefinitions.firstOrNull { it.resourceType.type == resourceType }
                            ?: return@flatMap listOf<IRelationship>()

                        //Get every metric definition from the parent resource that contains the required type of resource type id
                        resourceDefinition.EOSMetricDefinitions
                            .filter { it.parentOfTypes.isNotEmpty() }
                            .flatMap { relationshipMetricDef ->
                                //Loop over every resource that matches the current resource type
                                listOfResources.flatMap { resource ->
                                    //Strings of IDs that are comma separated
                                    val segmentedChildrenTypeIds =
                                        resource.getMetricStringValue(relationshipMetricDef.type)?.toLowerCase()
                                            ?: return@flatMap listOf<IRelationship>()

                                    //Iterate over every resource type that must be captured
                                    relationshipMetricDef.parentOfTypes.flatMap { childResourceType ->
                                        //Get the relationship definition corresponding to the defined parent of resource type.
                                        val relationshipDefinition =
                                            relationshipDefs.firstOrNull {
                                                // If several relationship definitions share this
                                                // child type, only the first is used.
                                                it.resourceTwoType == childResourceType.type
                                            } ?: return@flatMap listOf<IRelationship>()

                                        // Splitting is on bare commas with no trimming, so
                                        // "Et1,Et2" becomes "et1" and "et2". "Et1, Et2" instead
                                        // gives " et2", which matches no ID.
                                        segmentedChildrenTypeIds.split(",").mapNotNull { childId ->
                                            //Get the child resource
                                            val childResource = idMetricLookup[childId]?.firstOrNull()
                                                ?: return@mapNotNull null

                                            //Double check to make sure that the correct type of relationship is being created
                                            //This is to catch duplicate MetricIDs from different resources
                                            if (childResource.type != relationshipDefinition.resourceTwoType) {
                                                // Only the first resource stored under an ID is
                                                // checked. If its type differs from the expected
                                                // child type, no relationship is made for that ID,
                                                // even if another resource with the right type
                                                // shares the ID.
                                                null
                                            } else relationshipDefinition.toRelationship(
                                                resource,
                                                childResource
                                            )
                                        }
                                    }
                                }
                            }
                    }
                }
            } finally {
                Timer.complete(timerId3)
            }
        }
    }

    /**
     * Creates all the relationships from a Switch.
     * This case of relationship creation is treated differently as the Switch is available everywhere
     */
    private fun createSwitchRelationships(
        switches: List<IResource>,
        resourcesByType: Map<String, List<IResource>>
    ): List<IRelationship> = switches.flatMap { resource ->
        COLLECTION_RESULT_DEFINITION.relationshipDefinitions
            .filter {
                // Each switch gets one relationship per resource of every child type that a Switch
                // relationship definition names. Types with no resources add nothing.
                it.resourceOneType == ResourceType.Switch.type
            }.flatMap { relationshipDefinition ->
                resourcesByType[relationshipDefinition.resourceTwoType]?.map { childResource ->
                    relationshipDefinition.toRelationship(resource, childResource)
                } ?: listOf()
            }
    }

    /**
     * Adds [IMetric]s to the [ExUnoResource] representing the switch that tell the
     * amount of time it took to query the switch.
     */
    private fun addCommandDurationMetricsToSwitch(
        results: Map<Command, CommandResult>,
        resource: ExUnoResource
    ) {
        // Failed commands are dropped, so each duration metric comes only from a successful run.
        // The cast in the next step cannot fail because of this filter.
        results.asSequence()
            //Filter out failed commands
            .filter { (_, result) ->
                result is CommandResult.Success
            }
            //Convert the Map Sequence of Command <--> CommandResult to CommandType <--> CommandResult
            .map { (command, result) ->
                    command.commandDurationMetricType to result as CommandResult.Success
            }
            /**
             * In this case, there are duplicate CommandResults for each command invoked.
             * Therefore, we only need to grab the first instance of each Command's CommandType
             */
            .distinctBy { it.first } //Filter out duplicates
            /**
             * Iterate and add calculated values
             */
            .forEach { (commandType, successfulResult) ->
                resource.addMetric(
                    SWITCH_DEFINITION.toMetric(commandType, successfulResult.duration)
                )
            }
    }
}
