/*
 * Checks Tester.testConnection, which pings the host and then runs a test command through the
 * client. Each case asserts only the failed results, as key and message pairs. FixedPing returns a
 * fixed ping result. `answering` returns a client that reports one given command result or none.
 * `unreachable` fails the test if it is called, which proves that a failed ping skips the remote
 * command.
 */
package com.garterel.arista.eos.test

import com.garterel.arista.eos.client.Client
import com.garterel.arista.eos.client.Command
import com.garterel.arista.eos.client.CommandResult
import com.garterel.arista.eos.client.IClient
import com.garterel.arista.eos.connectionInfo
import com.garterel.utilities.kaping.IKaPing
import com.garterel.utilities.kaping.types.PingResult
import com.garterel.utilities.kaping.types.PingResultState
import com.garterel.vertxuno.HttpClient
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import java.net.ConnectException

class TesterTest {
    /**
     * The builder calls ignore the host, port and timeout and return the same object. retrieve
     * gives the one fixed result.
     */
    private class FixedPing(private val result: PingResult) : IKaPing {
        override fun onHost(host: String) = this
        override fun onPort(port: Int) = this
        override fun withTimeoutInMilliseconds(timeout: Int) = this
        override fun retrieve() = listOf(result)
    }

    /**
     * A successful ping carrying no exception, so only the remote command step can fail.
     */
    private val pingable = PingResult(PingResultState.SUCCESS, null)

    /** The failed results of a connection test with the given ping and client, as key to message. */
    private fun failures(ping: PingResult, client: IClient) =
        Tester(connectionInfo(443), client, FixedPing(ping)).testConnection().results.filter { it.failed() }.map { it.key to it.message }

    private fun answering(result: CommandResult?) = object : IClient {
        // Keys the result by its own command. A null result gives an empty map.
        override fun runCommands(vararg commands: Command) = listOfNotNull(result).associateBy { it.command }
    }

    private val unreachable = object : IClient {
        // Throws if called, so any ping case that reached the command step would fail.
        override fun runCommands(vararg commands: Command): Map<Command, CommandResult> = throw AssertionError("not to be called")
    }

    @Test
    fun `a failed ping fails the host test and skips the remote command`() {
        // A ConnectException with "Connection refused" in its text gets a port hint, while another
        // ConnectException message is passed through as is. TIMEOUT gets its own hint, and a
        // failure from an exception other than ConnectException gets the host and port hint. Each
        // case expects exactly one failure, can_ping_host.
        mapOf(
            PingResult(PingResultState.FAILURE, ConnectException("Connection refused (Connection refused)")) to "The connection was refused. Please verify that the Port is correct.",
            PingResult(PingResultState.FAILURE, ConnectException("Network is unreachable")) to "Network is unreachable",
            PingResult(PingResultState.TIMEOUT, null) to "Connection timed out. Please verify the Host and Port are correct.",
            PingResult(PingResultState.FAILURE, java.io.IOException("reset")) to "Connection refused. Please verify the Host and Port are correct."
        ).forEach { (ping, message) ->
            assertEquals(listOf("can_ping_host" to message), failures(ping, unreachable))
        }
    }

    @Test
    fun `each failed command result gives its own remote command message`() {
        // The messages below name this command as 'show version detail'.
        val command = Command.VersionDetail
        // Each result type gets its own wording. A Command API error and a JSON-RPC error give
        // their code and description, and an HTTP failure gives its status. An
        // HttpClient.Exception gives its message, and any other throwable is named by its simple
        // class name.
        mapOf(
            CommandResult.CommandApiError(command, 0.1, 1002, "Invalid command") to
                "The request failed due to an error code '1002' returned by the Command API with the following description: 'Invalid command'.",
            CommandResult.JsonRpcError(command, 0.1, -32601, "Method not found") to
                "The request failed due to an error code '-32601' which was defined by the JSON-RPC 2.0 spec with the following description: 'Method not found'.",
            CommandResult.UnexpectedHttpStatusCode(command, 503, "Unavailable") to
                "An unexpected HTTP response code of 503 was returned in response to our request to run the test command 'show version detail'. Please contact VMware support to remedy this.",
            CommandResult.ThrowableRaised(command, HttpClient.Exception("timed out")) to
                "While running the test command 'show version detail', the HttpClient encountered an exception with the following message: 'timed out'",
            CommandResult.ThrowableRaised(command, IllegalStateException("odd")) to
                "While running the test command 'show version detail', an exception of type 'IllegalStateException' was thrown with the following message: 'odd'"
        ).forEach { (result, message) ->
            assertEquals(listOf("run_remote_command" to message), failures(pingable, answering(result)))
        }
    }

    @Test
    fun `a login failure fails the remote command, and a missing result is an error`() {
        val loginFails = object : IClient {
            // The login failure's message becomes the run_remote_command failure unchanged.
            override fun runCommands(vararg commands: Command): Map<Command, CommandResult> =
                throw Client.SessionRetrievalException("Please verify the username and password are correct.")
        }
        assertEquals(listOf("run_remote_command" to "Please verify the username and password are correct."), failures(pingable, loginFails))
        // When the client returns no result for the test command, testConnection throws
        // IllegalStateException instead of reporting a failure.
        assertThrows(IllegalStateException::class.java) { failures(pingable, answering(null)) }
    }
}
