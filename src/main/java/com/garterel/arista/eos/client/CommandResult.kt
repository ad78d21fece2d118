/*
 * Turns the HTTP reply to one executed switch command into one value of a sealed result hierarchy
 * that callers can match on exhaustively. The main factory checks the reply in a fixed order: HTTP
 * status, presence of a body, JSON syntax, then whether the root is an object. Only after that
 * does it split on whether a "result" key or an "error" key is present. Both branches need a
 * numeric `_meta.execDuration` in the first array entity, read by a shared helper, and any shape
 * mismatch collapses into one prebuilt `UnparseableResponse`. A second factory wraps a thrown
 * `Throwable`, so transport failures and protocol outcomes come back as the same type.
 */
package com.garterel.arista.eos.client

import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse
import com.garterel.excavator.JSON_TYPES
import com.garterel.excavator.JsonException
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.UnsupportedTypeException
import com.garterel.excavator.digElement
import com.garterel.exuno.logging.ExUnoLogger
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.vmware.kotluno.logSuppressedException
import com.vmware.reprlib.Repr

/**
 * Represents the result of executing a command.
 */
sealed class CommandResult {
    /**
     * Every variant carries the command that produced it, so a caller handling many results can
     * tell which command each belongs to without separate bookkeeping.
     */
    abstract val command: Command

    // region - HTTP Protocol Issues -
    /**
     * The HTTP response code of the call to the switch was not 200, the only response code that is expected
     *
     * @property statusCode the HTTP status code
     * @property statusMessage the HTTP status message
     */
    data class UnexpectedHttpStatusCode(override val command: Command,
                                        val statusCode: Int,
                                        val statusMessage: String) : CommandResult()

    /**
     * The HTTP response body could not be parsed correctly to retrieve a JSON
     */
    data class UnparseableResponse(override val command: Command,
                                   val httpResponseBody: String,
                                   val parseFailureMessage: Failures) : CommandResult() {
        /**
         * Each constant overrides `toString` with a readable sentence, while `name` still returns
         * the constant's identifier. The sentence is stored as the failure reason and is also used
         * as the log message when parsing throws.
         */
        enum class Failures {
            /**
             * Chosen when `bodyAsString` yields null; the response is rejected before any parsing
             * is attempted.
             */
            NullBody {
                override fun toString(): String = "The body of the HTTP response was null"
            },
            /**
             * Chosen when the parser throws `JsonParseException`; the raw body text is kept in the
             * result so it can be inspected.
             */
            JsonParserException {
                override fun toString(): String =
                    "The JSON parsing library encountered an exception while parsing the HTTP response"
            },
            /**
             * Chosen when the body parses but its root is an array, a primitive or JSON null, for
             * example a body of `[1]`.
             */
            ResponseNotAJsonObject {
                override fun toString(): String =
                    "The HTTP response was valid JSON, but it was not a JsonObject/hash"
            },
            /**
             * The catch-all for a valid JSON object whose keys, nesting or value types differ from
             * the expected success or error layouts.
             */
            UnexpectedJsonResponseFormat {
                override fun toString(): String =
                    "The structure of the JSON response was unexpected"
            }
        }
    }
    // endregion

    // region - JSON-RPC Protocol Errors -
    /**
     * The JSON response indicates a JSON-RPC protocol error.
     *
     * @property errorCode the integral errorCode designating the error
     * @property errorDescription short, human readable description of the error
     * @property duration time it took for the command to run
     */
    data class JsonRpcError(override val command: Command,
                            val duration: Double,
                            val errorCode: Int,
                            val errorDescription: String) : CommandResult()

    // endregion

    // region - CommandApi Protocol Errors -
    /**
     * Errors that EOS can catch when running command
     *
     * @property errorCode the integral errorCode designating the error
     * @property errorDescription short, human readable description of the error
     * @property duration time it took for the command to run
     */
    data class CommandApiError(override val command: Command,
                               val duration: Double,
                               val errorCode: Int,
                               val errorDescription: String) : CommandResult()

    /**
     * The command failed with the [CommandApiError.errorCode] 1005, because the client lacks the required privileges
     *
     * @property duration time it took for the command to run
     */
    data class InsufficientPrivileges(override val command: Command,
                                      val duration: Double) : CommandResult()
    // endregion

    /**
     * This Command was successfully executed.
     *
     * @property duration time it took for the command to run
     * @property jsonObject the result of the executed command, transformed into a JSON object.
     */
    data class Success(override val command: Command,
                       val duration: Double,
                       val jsonObject: JsonObject) : CommandResult()

    /**
     * A [Throwable] was raised while executing the command
     * @property throwable the throwable that was raised
     */
    data class ThrowableRaised(override val command: Command,
                               val throwable: Throwable) : CommandResult()

    /**
     * Holds the shared parser, the two `internal` `from` factories that build results, and the
     * private duration helper they rely on.
     */
    companion object {
        /**
         * One parser instance is created on first use and reused for every response parsed
         * afterwards.
         */
        private val JSON_PARSER by lazy { JsonParser() }

        /**
         * Create a [CommandResult] from the HTTP response of a command
         *
         * @param command the command executed
         * @param httpResponse the HTTP response from the switch
         *
         * @return an instantiation of [CommandResult]
         */
        internal fun from(command: Command, httpResponse: HttpResponse<Buffer?>): CommandResult {
            // Only 200 counts as a reply worth reading. For example, a 401 returns at once with
            // its code and status message, and the body is never looked at.
            if (httpResponse.statusCode() != 200) {
                return UnexpectedHttpStatusCode(
                    command = command,
                    statusCode = httpResponse.statusCode(),
                    statusMessage = httpResponse.statusMessage())
            }

            // The elvis operator returns early from `from` when there is no body text, so the code
            // below can treat `responseBody` as non-null.
            val responseBody: String = httpResponse.bodyAsString()
                ?: return UnparseableResponse(
                    command = command,
                    httpResponseBody = "",
                    parseFailureMessage = UnparseableResponse.Failures.NullBody)

            // `as? JsonObject` turns a non-object root into null, and the trailing elvis maps that
            // null to `ResponseNotAJsonObject`. Malformed text that makes the parser throw is
            // handled separately by the catch block.
            val jsonObjectBody: JsonObject = try {
                JSON_PARSER.parse(responseBody) as? JsonObject
            } catch (e: JsonParseException) {
                // The exception is logged as suppressed and not rethrown, so a malformed body
                // becomes an ordinary result rather than a failure of the caller.
                logSuppressedException(UnparseableResponse.Failures.JsonParserException.toString(), e)
                return UnparseableResponse(
                    command = command,
                    httpResponseBody = responseBody,
                    parseFailureMessage = UnparseableResponse.Failures.JsonParserException)
            }
                ?: return UnparseableResponse(
                    command = command,
                    httpResponseBody = responseBody,
                    parseFailureMessage = UnparseableResponse.Failures.ResponseNotAJsonObject)

            // Built once, before the shape checks, and returned by every structural mismatch
            // below. All such failures for a given response are therefore equal values that carry
            // the same body text.
            val unexpectedFormatResponse: UnparseableResponse = UnparseableResponse(
                command = command,
                httpResponseBody = responseBody,
                parseFailureMessage = UnparseableResponse.Failures.UnexpectedJsonResponseFormat)

            /*
             * A JsonRpc response can be one of two formats: success or error. A success format looks like
             *
             * {
             *     "result": [ <entity>, ... ]
             * }
             *
             * a JsonObject with a key called result whose value is a JsonArray whose first element is a JsonObject.
             *
             * An error contains a code which corresponds to an element in the [CommandResult.JsonRpcError.errorCode] or
             * the [CommandResult.CommandApiError.errorCode] error code tables, and a "data" array whose first entity
             * holds the execution duration:
             *
             *   {
             *     "error": {
             *       "code": <code>,
             *       "data": [
             *         {
             *           "_meta": {
             *             "execDuration": <duration>
             *           },
             *           "errors": [ <message>, ... ]
             *         }
             *       ]
             *     }
             *   }
             *
             *   For a code missing from both tables, the first element of the "errors" key of the first entity in
             *   "data" is used as the error message; the other elements are disregarded.
             */
            return when {
                // success response
                jsonObjectBody.has("result") -> {
                    ((jsonObjectBody.get("result") as? JsonArray)?.firstOrNull() as? JsonObject)
                        ?.let { jsonResultObject: JsonObject ->
                            extractCommandDuration(jsonResultObject)?.let { duration: Double ->
                                when (command.outputStructure) {
                                    is Command.OutputStructure.TopLevel -> {
                                        // For top-level output the whole first entity of "result"
                                        // becomes the data, and `_meta` stays inside it.
                                        Success(
                                            command = command,
                                            duration = duration,
                                            jsonObject = jsonResultObject)
                                    }
                                    is Command.OutputStructure.Instanced -> {
                                        // Instanced output keeps only the object found at
                                        // `pathToInstanceMap` inside the first result entity. Any
                                        // `JsonException` raised while finding or checking it ends
                                        // in `unexpectedFormatResponse` rather than propagating.
                                        try {
                                            val pathToInstanceMap = command.outputStructure.pathToInstanceMap
                                            // Walks from the first result entity along the
                                            // configured path to the element that should hold the
                                            // instance data.
                                            val instanceJson = digElement(
                                                jsonResultObject,
                                                pathToInstanceMap,
                                                emptyList())
                                            // `asJsonObject` throws `IllegalStateException` when
                                            // the element is an array or a primitive. That
                                            // exception is rethrown as `UnexpectedTypeException`
                                            // naming the expected type and the path. If
                                            // `JSON_TYPES` has no name for `JsonObject`,
                                            // `UnsupportedTypeException` is thrown instead.
                                            val dataJson: JsonObject = try {
                                                instanceJson.asJsonObject
                                            } catch (e: IllegalStateException) {
                                                throw UnexpectedTypeException(
                                                    instanceJson,
                                                    JSON_TYPES[JsonObject::class]
                                                        ?: throw UnsupportedTypeException(JsonObject::class.toString()),
                                                    pathToInstanceMap)
                                            }

                                            // The duration comes from the outer entity's `_meta`,
                                            // even though the returned object is only the nested
                                            // instance data, which usually lacks that `_meta`.
                                            Success(
                                                command = command,
                                                duration = duration,
                                                jsonObject = dataJson)
                                        } catch (e: JsonException) {
                                            unexpectedFormatResponse
                                        }
                                    }
                                }
                            }
                        }
                        ?: unexpectedFormatResponse
                }
                // This branch is reached only when no "result" key exists, so a body that has both
                // keys is treated as a success. Every error result also needs a duration from the
                // first entity of "data". A missing "data" array, a missing entity, or a missing
                // numeric `execDuration` all yield `unexpectedFormatResponse`.
                jsonObjectBody.has("error") -> {
                    (jsonObjectBody.get("error") as? JsonObject)?.let { errorJson: JsonObject ->
                        try {
                            // The path is kept in a variable so the same list appears in the
                            // type-mismatch exception thrown below.
                            val codePath = listOf("code")
                            val codeJson = digElement(errorJson, codePath, emptyList())
                            // A JSON null code produces null here. That skips the rest of the
                            // chain, and the outer elvis then returns `unexpectedFormatResponse`.
                            if (codeJson.isJsonNull) {
                                null
                            } else {
                                // A code sent as a string, for example `"1002"`, is a primitive
                                // but not a number. It is rejected through the exception below and
                                // then ends as an unexpected format.
                                val codePrimitive = codeJson as? JsonPrimitive
                                if (codePrimitive == null || !codePrimitive.isNumber) {
                                    throw UnexpectedTypeException(
                                        codeJson,
                                        (JSON_TYPES[Number::class]
                                            ?: throw UnsupportedTypeException(Number::class.toString())) + " or null",
                                        codePath)
                                }
                                // The numeric value is passed on as a `Number`. Its text is then
                                // turned into an `Int`: `1002` gives 1002, while `1002.5` or a
                                // value beyond the `Int` range gives null and falls back to
                                // `unexpectedFormatResponse`.
                                codePrimitive.asNumber
                            }
                        } catch (e: JsonException) {
                            // Every lookup or type failure on the code is turned into null here,
                            // so these failures all end in the same unexpected-format result.
                            null
                        }?.let { codeElement: Number ->
                            // Gson parses numbers lazily, so the code is converted through its textual form
                            codeElement.toString().toIntOrNull()?.let { errorCode: Int ->
                                ((errorJson.get("data") as? JsonArray)
                                    ?.firstOrNull() as? JsonObject)
                                    ?.let { responseObj: JsonObject ->
                                        extractCommandDuration(responseObj)?.let { duration: Double ->
                                            when (errorCode) {
                                                -32700 -> {
                                                    // The five negative codes each become a
                                                    // `JsonRpcError` with a fixed description. The
                                                    // duration still comes from the "data" entity, so a
                                                    // JSON-RPC error without `_meta` is reported as an
                                                    // unexpected format instead.
                                                    JsonRpcError(
                                                        command = command,
                                                        duration = duration,
                                                        errorCode = errorCode,
                                                        errorDescription = "Parse Error")
                                                }
                                                -32603 -> {
                                                    JsonRpcError(
                                                        command = command,
                                                        duration = duration,
                                                        errorCode = errorCode,
                                                        errorDescription = "Internal error")
                                                }
                                                -32602 -> {
                                                    JsonRpcError(
                                                        command = command,
                                                        duration = duration,
                                                        errorCode = errorCode,
                                                        errorDescription = "Invalid params")
                                                }
                                                -32601 -> {
                                                    JsonRpcError(
                                                        command = command,
                                                        duration = duration,
                                                        errorCode = errorCode,
                                                        errorDescription = "Method not found")
                                                }
                                                -32600 -> {
                                                    JsonRpcError(
                                                        command = command,
                                                        duration = duration,
                                                        errorCode = errorCode,
                                                        errorDescription = "Invalid Request")
                                                }

                                                // Codes 1000 to 1004 each become a `CommandApiError`
                                                // with a fixed description. Unlike the fallback
                                                // branch, these ignore the "errors" messages that
                                                // the switch sent.
                                                1000 -> {
                                                    CommandApiError(
                                                        command = command,
                                                        duration = duration,
                                                        errorCode = errorCode,
                                                        errorDescription = "General error")
                                                }
                                                1001 -> {
                                                    CommandApiError(
                                                        command = command,
                                                        duration = duration,
                                                        errorCode = errorCode,
                                                        errorDescription = "Command caused internal exception")
                                                }

                                                1002 -> {
                                                    CommandApiError(
                                                        command = command,
                                                        duration = duration,
                                                        errorCode = errorCode,
                                                        errorDescription = "Invalid command: the string does not match any command")
                                                }
                                                1003 -> {
                                                    CommandApiError(
                                                        command = command,
                                                        duration = duration,
                                                        errorCode = errorCode,
                                                        errorDescription = "Command not ready: attempted to get json " +
                                                            "from a show command, however the command has not been " +
                                                            "converted to be compatible with the Command API yet. " +
                                                            "Use format = text to run this command and get " +
                                                            "ASCII output.")
                                                }
                                                1004 -> {
                                                    CommandApiError(
                                                        command = command,
                                                        duration = duration,
                                                        errorCode = errorCode,
                                                        errorDescription = "Command incompatible: cannot run command " +
                                                            "over the Command API")
                                                }
                                                // 1005 gets its own type, which carries no code or
                                                // text. Any code not listed goes to the else branch,
                                                // which uses the JSON text of the first element of
                                                // "errors". For example, code 2000 with errors
                                                // `["bad"]` gives a description that ends in
                                                // `"bad"`, quotes included. If "errors" is missing,
                                                // not an array or empty, the result is
                                                // `unexpectedFormatResponse`.
                                                1005 -> {
                                                    InsufficientPrivileges(
                                                        command = command,
                                                        duration = duration)
                                                }

                                                else -> {
                                                    (responseObj.get("errors") as? JsonArray)
                                                        ?.firstOrNull()
                                                        ?.toString()
                                                        ?.let { errorMessage: String ->
                                                            CommandApiError(
                                                                command = command,
                                                                duration = duration,
                                                                errorCode = errorCode,
                                                                errorDescription = "Encountered an unexpected error " +
                                                                    "code, ${Repr.repr(errorCode.toString())}, with the " +
                                                                    "following error message: $errorMessage")
                                                        }
                                                        ?: unexpectedFormatResponse
                                                }
                                            }
                                        }
                                    }
                            }
                        }
                    } ?: unexpectedFormatResponse
                }
                else -> unexpectedFormatResponse
            }
        }

        /**
         * Create a [ThrowableRaised] result
         */
        internal fun from(command: Command, throwable: Throwable): CommandResult = ThrowableRaised(command, throwable)

        /**
         * Reads `_meta.execDuration` from one result or error entity and returns it as a `Double`,
         * or null when it cannot. Both branches of `from` treat null as a malformed response, so a
         * missing duration makes an otherwise valid reply unusable.
         */
        private fun extractCommandDuration(jsonObject: JsonObject): Double? {
            // The value must be a numeric JSON primitive. Strings, objects, arrays and JSON null
            // all raise `UnexpectedTypeException`, the same as a missing key.
            val durationJson: Number = try {
                // The path is kept in a variable so the mismatch exception can report where the
                // lookup failed.
                val durationPath = listOf("_meta", "execDuration")
                val durationElement = digElement(jsonObject, durationPath, emptyList())
                val durationPrimitive = durationElement as? JsonPrimitive
                if (durationPrimitive == null || !durationPrimitive.isNumber) {
                    throw UnexpectedTypeException(
                        durationElement,
                        JSON_TYPES[Number::class] ?: throw UnsupportedTypeException(Number::class.toString()),
                        durationPath)
                }
                durationPrimitive.asNumber
            } catch (e: JsonException) {
                // Lookup and type failures are logged only at debug level. The caller then maps
                // the null to an unexpected-format result without knowing why the duration was
                // missing.
                ExUnoLogger.debug(e.message)
                return null
            }

            // The number is converted through its text, as is done for the error code, so whatever
            // `Number` subtype Gson returns, it is handled the same way; for example `0.0123`
            // becomes 0.0123.
            val stringDurationJson = durationJson.toString()
            val durationDouble = stringDurationJson.toDoubleOrNull()

            // At this point a text that does not parse as a `Double` is the only remaining
            // failure. It is logged and null is returned, with no exception.
            if (durationDouble == null) {
                ExUnoLogger.debug("Unable to convert $durationJson successfully into a Double.")
            }

            // Null here means the duration could not be read, and callers treat that as a
            // malformed response.
            return durationDouble
        }
    }
}
