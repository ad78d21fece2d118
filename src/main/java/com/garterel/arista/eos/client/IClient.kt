/*
 * Runs one or more commands and maps each command to its result.
 */
package com.garterel.arista.eos.client

interface IClient {
    fun runCommands(vararg commands : Command) : Map<Command, CommandResult>

}
