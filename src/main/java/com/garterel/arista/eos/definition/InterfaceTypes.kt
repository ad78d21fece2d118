/*
 * Interface kinds whose constant names are matched against hardware field values.
 */
package com.garterel.arista.eos.definition

enum class InterfaceTypes {
    ethernet,
    fabric,
    loopback,
    portChannel,
    subinterface,
    test,
    tunnel,
    vlan,
    vxlan
}
