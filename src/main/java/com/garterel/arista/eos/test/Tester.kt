/*
 * Checks whether a host can be reached and used with the given connection info, and reports the
 * outcome as test results. The constructor configures the shared kaPing instance once from the
 * connection info. testConnection then runs the ping check and the remote command check in order,
 * and adds each outcome as a critical result. Each check runs inside Timer.measure. Expected
 * failures become failed test results that carry a message or the exception. Any other throwable
 * propagates to the caller of testConnection.
 */
package com.garterel.arista.eos.test

import com.garterel.arista.eos.client.Client
import com.garterel.arista.eos.client.Command
import com.garterel.arista.eos.client.CommandResult
import com.garterel.arista.eos.client.IClient
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ExUnoTestResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.utilities.kaping.IKaPing
import com.garterel.utilities.kaping.types.PingResultState
import com.garterel.vertxuno.HttpClient
import com.vmware.kotluno.Timer
import com.vmware.reprlib.Repr
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * The kaPing passed in is configured in place by init, so the same instance should not be shared
 * with other callers that need different settings.
 */
class Tester (
        private val connectionInfo          : ConnectionInfo,
        private val client                  : IClient,
        private val kaPing                  : IKaPing
) {

    companion object {
        /**
         * Thrown by pingHost when the ping state is FAILURE, keeping the ping's own exception as
         * the cause.
         */
        class PingFailureException(override val message: String, override val cause: Throwable?) : Exception(message)
    }

    init {
        val host    = connectionInfo.get(ConnectionInfo.HOST)
        // The timeout setting is taken as seconds and scaled for withTimeoutInMilliseconds, for
        // example a connection_timeout of 5 becomes 5000 ms.
        val timeout = connectionInfo.getInteger("connection_timeout") * 1000
        val port    = connectionInfo.getInteger("port")

        // The host, timeout and port are set only here, so every later retrieve call in pingHost
        // uses them.
        kaPing
            .onHost(host)
            .withTimeoutInMilliseconds(timeout)
            .onPort(port)
    }

    /**
     * ## Tests Pipeline
     *
     * Here are the tests that are run currently to validate connection info
     * from the [client]. The tests must be performed in the order they are
     * written below.
     *
     *  1. [pingableHostTest]
     *  2. [remoteCommandTest]
     */
    internal fun testConnection() : ITestConnectionResult {

        val exUnoTestConnectionResult = ExUnoTestConnectionResult()

        // A failed ping ends the run early, so the result then holds only the ping entry and no
        // command is sent to an unreachable host.
        val hostIsPingable = pingableHostTest() ; exUnoTestConnectionResult.addCriticalResult(hostIsPingable)
        if (hostIsPingable.failed())
            return exUnoTestConnectionResult

        exUnoTestConnectionResult.addCriticalResult(remoteCommandTest())

        return exUnoTestConnectionResult
    }

    /**
     * Timer.measure returns the block's value, so the test result built inside the try or catch is
     * what this method returns.
     */
    private fun pingableHostTest() : ExUnoTestResult = Timer.measure("Test: ${TestConnectionTest.PingableHost.label}") {

        try {
            pingHost()
            TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.PingableHost.key, true)
        }
        catch (throwable: Throwable) {
            // Only these four exception types become a failed PingableHost result; anything else
            // escapes testConnection.
            when (throwable) {
                is ConnectException,
                is UnknownHostException,
                is TimeoutException,
                is PingFailureException ->  TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.PingableHost.key, throwable)
                else -> throw throwable
            }
        }
    }

    /**
     * Pings the configured host to ensure that there is a host to send
     * connection requests to.
     *
     * @throws [ConnectException], [UnknownHostException], [TimeoutException], [PingFailureException]
     */
    private fun pingHost() {
        val hostErrorMessage = "Please verify the Host and Port are correct."

        // Only the first ping result is inspected.
        val pingResult = kaPing.retrieve().first()
        // The exception is checked before the state, so a ConnectException is reported as such
        // even if the state is FAILURE or TIMEOUT.
        when (pingResult.exception) {
            is ConnectException     -> {
                // The match on "Connection refused" is case-sensitive; any other message is kept
                // as is, and a null message gives a ConnectException with a null message.
                val errorMessage = pingResult.exception?.message?.let {
                    when {
                        it.contains("Connection refused", false) -> "The connection was refused. Please verify that the Port is correct."
                        else -> it
                    }
                }
                // A new exception is thrown with the friendlier message, so the original
                // ConnectException is not attached as the cause.
                throw ConnectException(errorMessage)
            }
            is UnknownHostException -> throw UnknownHostException(hostErrorMessage)
        }

        // Any state other than TIMEOUT or FAILURE returns normally, which pingableHostTest treats
        // as a pass.
        when (pingResult.state) {
            PingResultState.TIMEOUT -> throw TimeoutException("Connection timed out. $hostErrorMessage")
            PingResultState.FAILURE -> throw PingFailureException("Connection refused. $hostErrorMessage", pingResult.exception)
            else -> return
        }
    }

    private fun remoteCommandTest() : ExUnoTestResult {

        return Timer.measure("Test: ${TestConnectionTest.RunRemoteCommand.label}") {

            try {

                val command = Command.VersionDetail
                // runCommands returns results keyed by command, so the lookup yields null when the
                // command is missing from the map.
                val commandResult = client.runCommands(command)[command]

                // The when is used as the block's value and covers every result type plus null, so
                // each branch must produce a test result or throw.
                when (commandResult) {
                    // We only need to know test connection was successful.
                    is CommandResult.Success -> TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.RunRemoteCommand.key, true)

                    // All the rest return the cause of the command run issue.
                    is CommandResult.CommandApiError         -> TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.RunRemoteCommand.key, false,
                            "The request failed due to an error code ${Repr.repr(commandResult.errorCode.toString())} " +
                                    "returned by the Command API with the following description: ${Repr.repr(commandResult.errorDescription)}."
                    )
                    is CommandResult.InsufficientPrivileges  -> TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.RunRemoteCommand.key, false,
                            "The user provided has insufficient privileges to run the test command ${Repr.repr(command.commandString)}."
                    )
                    is CommandResult.JsonRpcError            -> TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.RunRemoteCommand.key, false,
                            "The request failed due to an error code ${Repr.repr(commandResult.errorCode.toString())} " +
                                    "which was defined by the JSON-RPC 2.0 spec with the following description: ${Repr.repr(commandResult.errorDescription)}."
                    )
                    is CommandResult.ThrowableRaised         -> {
                        val prefix = "While running the test command ${Repr.repr(command.commandString)}"
                        // HttpClient exceptions are reported by message alone. Other types also
                        // name the exception class and are logged with the throwable, and a null
                        // message appears as "null" in the text.
                        val failureMessage =
                                when (commandResult.throwable) {
                                    is HttpClient.Exception -> "$prefix, the HttpClient encountered an exception with the following message: ${commandResult.throwable.message?.let { Repr.repr(it) }}"
                                    else                    -> "$prefix, an exception of type ${Repr.repr(commandResult.throwable::class.java.simpleName)} was thrown with the following message: ${commandResult.throwable.message?.let { Repr.repr(it) }}".also { ExUnoLogger.error(it, commandResult.throwable) }
                                }
                        TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.RunRemoteCommand.key, false, failureMessage)
                    }
                    is CommandResult.UnexpectedHttpStatusCode -> TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.RunRemoteCommand.key, false,
                            "An unexpected HTTP response code of ${commandResult.statusCode} was returned in response to our request to run " +
                                    "the test command ${Repr.repr(command.commandString)}. Please contact VMware support to remedy this."
                    )
                    is CommandResult.UnparseableResponse      -> TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.RunRemoteCommand.key, false,
                            "The response to our request to run the test command ${Repr.repr(command.commandString)} was in an " +
                                    "unexpected format. Please contact VMware support to remedy this."
                    )
                    // This exception is caught by the catch below but is not one of its listed
                    // types, so it is rethrown out of testConnection.
                    null -> throw IllegalStateException(
                            "The ${command::class.java.simpleName} Command was not present in the result of Client#runCommands. " +
                                    "Please contact VMware support to remedy this."
                    )
                }

            } catch (exception: Throwable) {
                // This handles exceptions thrown by runCommands itself, as opposed to those
                // returned inside ThrowableRaised. Only these three types become a failed
                // RunRemoteCommand result.
                when (exception) {
                    is HttpClient.UnexpectedStatusCodeException,
                    is Client.SessionRetrievalException,
                    is HttpClient.Exception -> TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.RunRemoteCommand.key, exception)
                    else -> throw exception
                }
            }
        }
    }
}
