/*
 * Runs a batch of commands against a switch's command API over HTTPS and returns each command's
 * result. Commands are grouped by command string and revision, and each group becomes one JSON-RPC
 * request. The Vert.x chain logs in and turns the session cookie into request headers. It then
 * sends every group's request at once, waits for all of them, and logs out before handing back the
 * collected results. Failed command requests are stored as per-command results, and a failed
 * logout is only logged, so the result map comes from the login and command steps alone.
 */
package com.garterel.arista.eos.client

import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.core.http.HttpMethod
import io.vertx.ext.web.client.HttpResponse
import io.vertx.kotlin.core.json.JsonArray
import io.vertx.kotlin.core.json.JsonObject
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.vertxuno.Header
import com.garterel.vertxuno.HttpClient
import com.garterel.vertxuno.LogDetail
import com.garterel.vertxuno.Session
import com.garterel.vertxuno.TlsVerificationPolicy
import com.garterel.vertxuno.collectFutures
import com.garterel.vertxuno.measureTime
import com.garterel.vertxuno.then
import com.garterel.vertxuno.use
import com.vmware.reprlib.Repr
import java.time.Duration

/**
 * Holds no state besides connectionInfo and the URL prefix derived from it, so each runCommands
 * call opens its own session and HTTP client.
 */
class Client(private val connectionInfo: ConnectionInfo) : IClient {

    companion object {
        /**
         * 401 is accepted alongside 200 because extractSessionIdAndBuildHeaders handles a 401
         * itself, raising a SessionRetrievalException that tells the user to check the
         * credentials.
         */
        private val LOGIN_HTTP_STATUS_CODES = setOf(200, 401)
        /**
         * Logout also tolerates 400; whatever the outcome, processLogout only logs it.
         */
        private val LOGOUT_HTTP_STATUS_CODES = setOf(200, 400)
    }

    private val protocolSwitchAndPort = "https://${connectionInfo["host"]}:${connectionInfo["port"]}"

    /**
     * The main workhorse method that runs a series of commands with the following process:
     * - Choose the TLS verification policy from the configured SSL setting
     * - Log in to retrieve a session ID
     * - Run the provided commands with the appropriate login-supplied session ID
     * - Log out the session
     *
     * @param commands a list of [Command]s to execute.
     * @return a [Map] of [Command] to its [CommandResult].
     */
    override fun runCommands(vararg commands: Command): Map<Command, CommandResult> {
        // Commands with the same string and revision share one request, e.g. two ("show version",
        // 1) commands and one ("show lldp", 1) give two groups and two requests. groupBy keeps
        // keys in first-seen order.
        val commandMetaToCommands = commands.groupBy { it.commandString to it.revision }

        // Logging is disabled for the session; the value produced inside use is flattened below,
        // and any element without a value adds no entries to the returned map.
        return Session(loggingEnabled = false).use {
            it.run { vertx ->
                val sslConfig = if (connectionInfo["ssl_config"] == "Verify") {
                    // Only the exact value "Verify" turns certificate checks on.
                    TlsVerificationPolicy.Verify
                } else {
                    // Any other value, including a missing setting, disables verification.
                    TlsVerificationPolicy.NoVerify
                }

                // connection_timeout is read as whole seconds and applied per request, e.g. 30
                // gives each login, command and logout request a 30-second timeout.
                val httpClient = HttpClient(
                        vertx = vertx,
                        requestTimeout = Duration.ofSeconds(connectionInfo.getInteger("connection_timeout").toLong()),
                        tlsVerificationPolicy = sslConfig
                )

                // The HTTP client is closed once the whole request chain has completed
                httpClient.use {
                    // Order matters: login must finish before any command runs, because the
                    // command and logout requests reuse the headers carrying its session cookie.
                    // The command requests then run side by side, and collectFutures waits for all
                    // of them before logout is sent. After logout, the chain yields the command
                    // results rather than the logout response.
                    httpClient
                            .request(
                                    method = HttpMethod.POST,
                                    uri = "$protocolSwitchAndPort/login",
                                    body = JsonObject(
                                            "username" to connectionInfo["username"],
                                            "password" to connectionInfo["password"]
                                    ),
                                    headers = listOf(Header("Accept", "application/json; charset=utf-8"), Header("cache-control", "no-cache")),
                                    acceptableStatusCodes = LOGIN_HTTP_STATUS_CODES,
                                    logDetails = setOf(LogDetail.REQUEST_HEADERS, LogDetail.RESPONSE_BODY)
                            )
                            .measureTime("Initiating Session")
                            .then { response -> response.extractSessionIdAndBuildHeaders() }
                            .compose { (sessionId, headers) ->
                                commandMetaToCommands
                                        .map { (commandMeta, commandList) ->
                                            httpClient
                                                    .request(
                                                            method = HttpMethod.POST,
                                                            uri = "$protocolSwitchAndPort/command-api",
                                                            body = createBody(commandMeta.first, commandMeta.second),
                                                            headers = headers
                                                    )
                                                    .measureTime("Running ${Repr.repr(commandMeta.first)}, rev. ${commandMeta.second}")
                                                    .processResult(commandList)
                                        }
                                        .collectFutures()
                                        .compose { results ->
                                            httpClient.request(
                                                    method = HttpMethod.POST,
                                                    uri = "$protocolSwitchAndPort/logout",
                                                    headers = headers,
                                                    acceptableStatusCodes = LOGOUT_HTTP_STATUS_CODES
                                            )
                                                    .measureTime("Logout Session")
                                                    .processLogout()
                                                    .then { results }
                                        }
                            }
                }
            }
        }
                .flatMap { it.getOrNull() ?: listOf() }
                .toMap()
    }

    /**
     * Extracts the session ID from the cookies of the login HTTP response and creates the subsequent request headers.
     *
     * @receiver the login HTTP response.
     * @throws SessionRetrievalException if the HTTP response status code isn't 200 or the cookies don't have a
     * `Session=` key with the value.
     * @return a [Pair] of the session ID and the request headers to run the subsequent requests.
     */
    @Throws(SessionRetrievalException::class)
    private fun HttpResponse<Buffer?>.extractSessionIdAndBuildHeaders(): Pair<String, List<Header>> {
        ExUnoLogger.trace("Extracting session ID from our login request.")

        when {
            // Reached only because 401 is in LOGIN_HTTP_STATUS_CODES; the warning goes to the log
            // while the exception carries a shorter message.
            statusCode() == 401 -> {
                ExUnoLogger.warn("The target responded with a 401 HTTP response code which indicate that the provided" +
                        " username/password is unauthorized to login. Please verify that the username, password, and" +
                        " permissions are appropriately set.")
                throw SessionRetrievalException("Please verify the username and password are correct.")
            }

            // Any other accepted code besides 200 fails with the status and the response body in
            // the message.
            statusCode() != 200 -> throw SessionRetrievalException("The result of the HTTP POST to the login URI returned a status code of ${statusCode()} and a response body of: ${bodyAsJsonObject()}")
        }

        // Takes the first cookie starting with "Session=", cuts off its attributes at the first
        // ";", then keeps the text after the last "=". For example, "Session=abc123; Path=/;
        // Secure" yields "abc123". With no such cookie, orEmpty makes this an empty string.
        val sessionId = cookies()
                .firstOrNull {
                    it.startsWith("Session=")
                }
                .orEmpty()
                .split(";")
                .first()
                .split("=")
                .last()

        // Reads the expiry only for logging. For example, "Session=abc; Expires=<date>; Path=/"
        // yields "<date>", and a cookie without Expires yields a blank string, so nothing is
        // logged.
        cookies()
                .firstOrNull {
                    it.contains("Expires=")
                }
                .orEmpty()
                .split("Expires=")
                .last()
                .split(";")
                .first()
                .also {
                    if (it.isNotBlank()) {
                        // The message is only built when the logger actually formats it
                        ExUnoLogger.info(object {
                            override fun toString() = "Retrieved a session ID with expiration: $it"
                        })
                    }
                }

        // Checked after the expiry logging, so an expiry can be logged even when the login then
        // fails for lack of a session ID.
        if (sessionId.isBlank()) {
            throw SessionRetrievalException("Failed to extract the session ID from the cookies returned by the HTTP POST to the login URI.")
        }

        // These headers are reused unchanged by every command request and by logout.
        return sessionId to listOf(
                Header("Accept", "application/json; charset=utf-8"),
                Header("Content-Type", "application/json"),
                Header("Cookie", "Session=$sessionId", true),
                Header("cache-control", "no-cache")
        )
    }

    /**
     * Builds a JSON-RPC 2.0 runCmds call holding exactly one command at the given revision,
     * requesting JSON output with timestamps. The id embeds the command string, so each group's
     * request can be told apart.
     */
    private fun createBody(commandString: String, revision: Int) = JsonObject(
            "jsonrpc" to "2.0",
            "method" to "runCmds",
            "params" to JsonObject(
                    "format" to "json",
                    "timestamps" to true,
                    "version" to 1,
                    "cmds" to JsonArray(JsonObject(
                            "cmd" to commandString,
                            "revision" to revision
                    ))
            ),
            "id" to "VMware Arista EOS Data Collector: $commandString"
    )

    /**
     * Maps the result of the HTTP request back to each of the original commands for later processing. If the HTTP
     * request fails in any way, then the failure applies to all commands being run at the time.
     */
    private fun Future<HttpResponse<Buffer?>>.processResult(commands: List<Command>): Future<List<Pair<Command, CommandResult>>> {
        // This promise is only ever completed, never failed, so an error in one group's request
        // cannot fail collectFutures or drop the other groups' results.
        val promise = Future.future<List<Pair<Command, CommandResult>>>()

        setHandler { asyncResult ->
            promise.complete(
                    if (asyncResult.succeeded()) {
                        // Every command in the group is built from the same response, so
                        // duplicates get results built from one reply.
                        commands.map { command ->
                            command to CommandResult.from(command, asyncResult.result())
                        }
                    } else {
                        // On any failure (timeout, unaccepted status, connection error), each
                        // command in the group gets a result built from that same cause.
                        commands.map { command ->
                            command to CommandResult.from(command, asyncResult.cause())
                        }
                    }
            )
        }

        return promise
    }

    private fun Future<HttpResponse<Buffer?>>.processLogout(): Future<Any> {
        // Like processResult, this always succeeds, so a failed logout cannot discard results
        // already collected.
        val promise = Future.future<Any>()

        setHandler { asyncResult ->
            if (asyncResult.succeeded()) {
                ExUnoLogger.info("Successfully logged out our session.")
            } else {
                ExUnoLogger.warn("Unable to successfully logout session. Exception message: ${asyncResult.cause().message}")
            }

            // Completed with no value; the caller replaces it with the command results.
            promise.complete()
        }

        return promise
    }

    class SessionRetrievalException(override val message: String, override val cause: Throwable?) : Exception(message) {
        /**
         * Used for login failures that have no underlying exception.
         */
        constructor(message: String) : this(message, null)
    }
}
