/*
 * Runs the stored block only when printed, adding one trailing space.
 */
package com.garterel.arista.eos.client

class BlockTrace constructor(private val block: () -> String) {
    override fun toString(): String = "${this.block()} "
}
