/*
 * Defines a closed set of resource kinds, each a singleton object holding a snake_case type key
 * and singular and plural display labels. Because the class is sealed, a `when` over ResourceType
 * can cover all ten objects without an else branch.
 */
package com.garterel.arista.eos.definition

sealed class ResourceType {

    abstract val type: String

    abstract val labelSingular: String

    /**
     * Each object builds this from its own labelSingular plus a suffix, so a changed singular
     * label also changes the plural.
     */
    abstract val labelPlural: String

    object EthernetInterface : ResourceType() {
        override val type: String = "ethernet_interface"
        override val labelSingular: String = "Ethernet Interface"
        /**
         * "Ethernet Interface" plus "s" gives "Ethernet Interfaces".
         */
        override val labelPlural: String = "${labelSingular}s"
    }

    object FabricInterface : ResourceType() {
        override val type: String = "fabric_interface"
        override val labelSingular: String = "Fabric Interface"
        override val labelPlural: String = "${labelSingular}s"
    }

    object LoopbackInterface : ResourceType() {
        override val type: String = "loopback_interface"
        override val labelSingular: String = "Loopback Interface"
        override val labelPlural: String = "${labelSingular}s"
    }

    object PortChannelInterface : ResourceType() {
        override val type: String = "port_channel_interface"
        override val labelSingular: String = "Port Channel Interface"
        override val labelPlural: String = "${labelSingular}s"
    }

    object SubInterface : ResourceType() {
        override val type: String = "sub_interface"
        override val labelSingular: String = "Sub Interface"
        override val labelPlural: String = "${labelSingular}s"
    }

    object Switch : ResourceType() {
        override val type: String = "switch"
        override val labelSingular: String = "Switch"
        /**
         * The suffix here is "es", giving "Switches"; the plain "s" used by the other objects
         * would give "Switchs".
         */
        override val labelPlural: String = "${labelSingular}es"
    }

    object TunnelInterface : ResourceType() {
        override val type: String = "tunnel_interface"
        override val labelSingular: String = "Tunnel Interface"
        override val labelPlural: String = "${labelSingular}s"
    }

    object VLAN : ResourceType() {
        override val type: String = "vlan"
        override val labelSingular: String = "VLAN"
        /**
         * The acronym keeps its case, so this yields "VLANs".
         */
        override val labelPlural: String = "${labelSingular}s"
    }

    object VlanInterface : ResourceType() {
        override val type: String = "vlan_interface"
        override val labelSingular: String = "VLAN Interface"
        override val labelPlural: String = "${labelSingular}s"
    }

    object VxlanInterface : ResourceType() {
        override val type: String = "vxlan_interface"
        override val labelSingular: String = "VXLAN Interface"
        override val labelPlural: String = "${labelSingular}s"
    }
}
