/*
 * Closed set of connection checks: being sealed, only the objects declared here extend it, each
 * with a key and a display label.
 */
package com.garterel.arista.eos.test

sealed class TestConnectionTest {
    abstract val key : String
    abstract val label : String

    object PingableHost : TestConnectionTest() {
        override val key = "can_ping_host"
        override val label = "Can Ping Host"
    }

    object RunRemoteCommand : TestConnectionTest() {
        override val key = "run_remote_command"
        override val label = "Run Remote Command"
    }
}
