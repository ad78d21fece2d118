package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command

/**
 * Represents Sub-Interface configured on an Arista Switch
 */
val SUB_INTERFACE = EOSResourceDefinition(
                resourceType = ResourceType.SubInterface,
                sourceCommand = Command.Interfaces,
                pathToName = listOf("name"),
                typeFilter = EOSResourceDefinition.TypeFilter.FieldValue(
                        pathToField = listOf("hardware"),
                        targetValue = InterfaceTypes.subinterface.name
                )
        )
        // Interface Metrics
        .withMetrics(Command.Interfaces, Command.Interfaces.INTERFACE_KEY, *Command.Interfaces.COMMON_METRICS)
        // Common Metrics
        .withMetrics(Command.Common.INTERFACE_METRICS)
