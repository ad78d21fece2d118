/*
 * Defines loopback interfaces from the Interfaces output, kept where the hardware field equals
 * "loopback", with the key, the common metrics and INTERFACE_METRICS.
 */
package com.garterel.arista.eos.definition

import com.garterel.arista.eos.client.Command.Common.INTERFACE_METRICS
import com.garterel.arista.eos.client.Command.Interfaces
import com.garterel.arista.eos.client.Command.Interfaces.COMMON_METRICS
import com.garterel.arista.eos.client.Command.Interfaces.INTERFACE_KEY

/**
 * The filter uses the enum constant's name, so renaming InterfaceTypes.loopback changes which
 * entries match.
 */
val LOOPBACK_INTERFACE =
    EOSResourceDefinition(
        ResourceType.LoopbackInterface,
        Interfaces,
        listOf("name"),
        EOSResourceDefinition.TypeFilter.FieldValue(listOf("hardware"), InterfaceTypes.loopback.name))
        .withMetrics(Interfaces,
            INTERFACE_KEY,
            *COMMON_METRICS
        )
        .withMetrics(
            INTERFACE_METRICS
        )
