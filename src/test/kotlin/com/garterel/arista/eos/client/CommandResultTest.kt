/*
 * Tests CommandResult.from, which turns an HTTP response for a Command into one result variant.
 * Responses come from httpResponse, a proxy that answers only statusCode, statusMessage and
 * bodyAsString. Expected JSON is parsed with gson. The error helper wraps a code and an errors
 * array in the error envelope, together with the shared _meta, whose 0.25 duration every success
 * and error variant carries.
 */
package com.garterel.arista.eos.client

import com.garterel.arista.eos.gson
import com.garterel.arista.eos.httpResponse
import com.garterel.arista.eos.client.CommandResult.UnparseableResponse.Failures
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CommandResultTest {
    /**
     * The execDuration of 0.25 becomes the duration field of every Success and error result below.
     */
    private val meta = """"_meta": {"execDuration": 0.25}"""

    private fun from(command: Command, body: String?, status: Int = 200) = CommandResult.from(command, httpResponse(status, body))

    /**
     * errors defaults to a single "it broke" message, which the unknown-code description quotes.
     */
    private fun error(code: Any, errors: String = "[\"it broke\"]") =
        """{"error": {"code": $code, "message": "failed", "data": [{$meta, "errors": $errors}]}}"""

    @Test
    fun `a result is kept whole for a top-level command and as its instance map for an instanced one`() {
        // Both commands get the same body. VersionDetail keeps the whole first result object,
        // _meta included, while Interfaces yields only its "interfaces" object.
        val body = """{"result": [{"modelName": "vEOS", "interfaces": {"Ethernet1": {}}, $meta}]}"""
        assertEquals(CommandResult.Success(Command.VersionDetail, 0.25, gson(body).getAsJsonArray("result")[0].asJsonObject),
            from(Command.VersionDetail, body))
        assertEquals(CommandResult.Success(Command.Interfaces, 0.25, gson("""{"Ethernet1": {}}""")), from(Command.Interfaces, body))
    }

    @Test
    fun `responses that are not a well-formed result or error are unparseable`() {
        // A non-200 status gives UnexpectedHttpStatusCode even when the body would parse.
        assertEquals(CommandResult.UnexpectedHttpStatusCode(Command.VersionDetail, 500, "Status 500"), from(Command.VersionDetail, "{}", 500))
        // Covers a null body (recorded as ""), invalid JSON, a non-object, a missing result or
        // error, missing _meta, interfaces as an array, a string code, missing errors, and an
        // unknown code with no error messages.
        mapOf(
            null to Failures.NullBody,
            "{not json" to Failures.JsonParserException,
            "[1, 2]" to Failures.ResponseNotAJsonObject,
            "{}" to Failures.UnexpectedJsonResponseFormat,
            """{"result": [{"modelName": "vEOS"}]}""" to Failures.UnexpectedJsonResponseFormat,
            """{"result": [{"interfaces": [], $meta}]}""" to Failures.UnexpectedJsonResponseFormat,
            """{"error": {"code": "1000", "data": [{$meta}]}}""" to Failures.UnexpectedJsonResponseFormat,
            """{"error": {"code": 1000, "data": [{"errors": []}]}}""" to Failures.UnexpectedJsonResponseFormat,
            error(4242, "[]") to Failures.UnexpectedJsonResponseFormat
        ).forEach { (body, failure) ->
            assertEquals(CommandResult.UnparseableResponse(Command.Interfaces, body ?: "", failure), from(Command.Interfaces, body), body)
        }
    }

    @Test
    fun `error codes map to JSON-RPC and Command API errors`() {
        val command = Command.VersionDetail
        // These are the standard JSON-RPC 2.0 error codes.
        mapOf(
            -32700 to "Parse Error",
            -32600 to "Invalid Request",
            -32601 to "Method not found",
            -32602 to "Invalid params",
            -32603 to "Internal error"
        ).forEach { (code, description) ->
            assertEquals(CommandResult.JsonRpcError(command, 0.25, code, description), from(command, error(code)))
        }
        // An unknown code such as 4242 still gives a CommandApiError, as long as it has an error
        // message, which its description embeds.
        mapOf(
            1000 to "General error",
            1001 to "Command caused internal exception",
            1002 to "Invalid command: the string does not match any command",
            1004 to "Command incompatible: cannot run command over the Command API",
            4242 to "Encountered an unexpected error code, '4242', with the following error message: \"it broke\""
        ).forEach { (code, description) ->
            assertEquals(CommandResult.CommandApiError(command, 0.25, code, description), from(command, error(code)))
        }
        // Code 1005 gets its own variant, which carries only the command and the duration.
        assertEquals(CommandResult.InsufficientPrivileges(command, 0.25), from(command, error(1005)))
    }
}
