/**
 * Plain stand-in for an Arista EOS switch (a device, not rebuilt): a small HTTPS server with a self-signed
 * certificate that offers the Command API's login, JSON-RPC `runCmds` and logout, answering each command from a
 * data file. The data file holds "username", "password", "commands" (command string -> its JSON output) and
 * optionally "failing" (command string -> {"code", "message"}), which makes that command answer with an error.
 *
 * Run: SwitchStandInKt <port> <data file>
 */
package standin

import io.vertx.core.Vertx
import io.vertx.core.http.HttpServerOptions
import io.vertx.core.http.HttpServerRequest
import io.vertx.core.json.JsonArray
import io.vertx.core.json.JsonObject
import io.vertx.core.net.SelfSignedCertificate
import java.io.File
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

class SwitchStandIn(private val data: JsonObject) {
    private val vertx = Vertx.vertx()
    private val sessions = ConcurrentHashMap.newKeySet<String>()

    /** Starts listening on [port] (0 for any free port) and returns the port. */
    fun start(port: Int): Int {
        val started = CompletableFuture<Int>()
        val options = HttpServerOptions().setSsl(true)
            .setKeyCertOptions(SelfSignedCertificate.create("localhost").keyCertOptions())
        vertx.createHttpServer(options)
            .requestHandler { request -> request.bodyHandler { body -> answer(request, body.toString()) } }
            .listen(port) { if (it.succeeded()) started.complete(it.result().actualPort()) else started.completeExceptionally(it.cause()) }
        return started.get()
    }

    /** Stops listening, and returns once the port is closed. */
    fun stop() {
        val closed = CompletableFuture<Void>()
        vertx.close { closed.complete(null) }
        closed.get()
    }

    private fun answer(request: HttpServerRequest, body: String) {
        val response = request.response().putHeader("Content-Type", "application/json")
        when (request.path()) {
            "/login" -> {
                val credentials = JsonObject(body.ifBlank { "{}" })
                if (credentials.getString("username") == data.getString("username") &&
                    credentials.getString("password") == data.getString("password")) {
                    val sessionId = UUID.randomUUID().toString()
                    sessions.add(sessionId)
                    val expires = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now().plusHours(1))
                    response.putHeader("Set-Cookie", "Session=$sessionId; Expires=$expires; Path=/; Secure; HttpOnly")
                        .end("{}")
                } else {
                    response.setStatusCode(401).end(JsonObject().put("errors", JsonArray().add("Bad username/password combination")).encode())
                }
            }
            "/command-api" -> {
                val sessionId = request.getHeader("Cookie").orEmpty().split(";").map { it.trim() }
                    .firstOrNull { it.startsWith("Session=") }?.removePrefix("Session=")
                if (sessionId == null || sessionId !in sessions) {
                    response.setStatusCode(401).end(JsonObject().put("errors", JsonArray().add("Unauthorized")).encode())
                } else {
                    response.end(runCmds(JsonObject(body)).encode())
                }
            }
            "/logout" -> {
                request.getHeader("Cookie").orEmpty().split(";").forEach { sessions.remove(it.trim().removePrefix("Session=")) }
                response.end("{}")
            }
            else -> response.setStatusCode(404).end("{}")
        }
    }

    /** Answers a JSON-RPC runCmds request: every command's output, or the error of the first that fails. */
    private fun runCmds(request: JsonObject): JsonObject {
        val reply = JsonObject().put("jsonrpc", "2.0").put("id", request.getValue("id"))
        val results = JsonArray()
        for (entry in request.getJsonObject("params").getJsonArray("cmds")) {
            val start = System.nanoTime()
            val cmd = if (entry is JsonObject) entry.getString("cmd") else entry.toString()
            val failure = data.getJsonObject("failing", JsonObject()).getJsonObject(cmd)
                ?: JsonObject().put("code", 1002).put("message", "Invalid input (at token 0: '$cmd')")
                    .takeIf { !data.getJsonObject("commands").containsKey(cmd) }
            val meta = JsonObject().put("execDuration", (System.nanoTime() - start) / 1e9)
            if (failure != null) {
                val message = failure.getString("message", "CLI command failed")
                results.add(JsonObject().put("_meta", meta).put("errors", JsonArray().add(message)))
                return reply.put("error", JsonObject().put("code", failure.getInteger("code"))
                    .put("message", "CLI command ${results.size()} of ${request.getJsonObject("params").getJsonArray("cmds").size()} '$cmd' failed: $message")
                    .put("data", results))
            }
            results.add(data.getJsonObject("commands").getJsonObject(cmd).copy().put("_meta", meta))
        }
        return reply.put("result", results)
    }
}

fun main(args: Array<String>) {
    if (args.size != 2) {
        System.err.println("Usage: SwitchStandInKt <port> <data file>")
        kotlin.system.exitProcess(2)
    }
    val port = SwitchStandIn(JsonObject(File(args[1]).readText())).start(args[0].toInt())
    println("Switch stand-in listening on https://localhost:$port")
}
