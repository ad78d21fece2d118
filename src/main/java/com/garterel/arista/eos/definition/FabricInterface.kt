/*
 * Defines fabric interfaces from the Interfaces output, kept where the hardware field equals
 * "fabric", with only the key, the common metrics and INTERFACE_METRICS.
 */
package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command.Common.INTERFACE_METRICS
import com.garterel.arista.eos.client.Command.Interfaces
import com.garterel.arista.eos.client.Command.Interfaces.COMMON_METRICS
import com.garterel.arista.eos.client.Command.Interfaces.INTERFACE_KEY

/**
 * Unlike the ethernet definition, this one attaches no LLDP, statistics, counter or port-channel
 * metrics.
 */
val FABRIC_INTERFACE =
    EOSResourceDefinition(
        ResourceType.FabricInterface,
        Interfaces,
        listOf("name"),
        EOSResourceDefinition.TypeFilter.FieldValue(listOf("hardware"), InterfaceTypes.fabric.name))
        .withMetrics(Interfaces,
            INTERFACE_KEY,
            *COMMON_METRICS
        )
        .withMetrics(
            INTERFACE_METRICS
        )
