/*
 * Declares the data model that describeCollectionResult returns. Resource definitions are taken
 * from Collector, and relationship definitions link resource types through their type strings.
 * Switch is paired with each of the eight interface types and with VLAN. VLAN is paired with the
 * ethernet, port-channel and VLAN interface types, and PortChannelInterface with
 * EthernetInterface, giving thirteen pairs in all.
 */
@file:JvmName("AristaEOSDataCollectorKt")

package com.garterel.arista.eos

import com.garterel.arista.eos.definition.ResourceType
import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.RelationshipDefinition

/**
 * As a top-level val this is built once, when the file class is first loaded. It reads
 * Collector.resourceDefinitions at that moment, so that list must be ready before this file is
 * first used. Each RelationshipDefinition takes the type string of its first argument and then its
 * second, so swapping the two arguments changes the pair.
 */
val COLLECTION_RESULT_DEFINITION = CollectionResultDefinition()
        .withResourceDefinitions(Collector.resourceDefinitions)
        .withRelationshipDefinitions(
                RelationshipDefinition(ResourceType.Switch.type, ResourceType.EthernetInterface.type),
                RelationshipDefinition(ResourceType.Switch.type, ResourceType.PortChannelInterface.type),
                RelationshipDefinition(ResourceType.Switch.type, ResourceType.FabricInterface.type),
                RelationshipDefinition(ResourceType.Switch.type, ResourceType.LoopbackInterface.type),
                RelationshipDefinition(ResourceType.Switch.type, ResourceType.SubInterface.type),
                RelationshipDefinition(ResourceType.Switch.type, ResourceType.TunnelInterface.type),
                RelationshipDefinition(ResourceType.Switch.type, ResourceType.VlanInterface.type),
                RelationshipDefinition(ResourceType.Switch.type, ResourceType.VxlanInterface.type),
                RelationshipDefinition(ResourceType.Switch.type, ResourceType.VLAN.type),
                RelationshipDefinition(ResourceType.VLAN.type, ResourceType.EthernetInterface.type),
                RelationshipDefinition(ResourceType.VLAN.type, ResourceType.PortChannelInterface.type),
                RelationshipDefinition(ResourceType.VLAN.type, ResourceType.VlanInterface.type),
                RelationshipDefinition(ResourceType.PortChannelInterface.type, ResourceType.EthernetInterface.type)
        )
