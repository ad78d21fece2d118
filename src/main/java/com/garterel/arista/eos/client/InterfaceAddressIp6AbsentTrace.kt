/*
 * Gives a fixed trace message, with a trailing space, for an absent interfaceAddressIp6 field.
 */
package com.garterel.arista.eos.client

class InterfaceAddressIp6AbsentTrace {
    override fun toString(): String {
        return """The optional field "interfaceAddressIp6" was absent. """
    }
}
