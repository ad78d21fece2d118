package com.garterel.arista.eos

import com.garterel.exuno.request.ConnectionInfo
import com.google.gson.JsonParser
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse
import standin.SwitchStandIn
import java.io.File
import java.lang.reflect.Proxy
import io.vertx.core.json.JsonObject as VertxJsonObject

/** The sample data file that the switch stand-in answers from. */
internal fun sampleSwitchData(): VertxJsonObject = VertxJsonObject(File("samples/switch-data.json").readText())

/** Runs [block] against a switch stand-in answering from [data]; passes it the stand-in's port. */
internal fun <T> withSwitch(data: VertxJsonObject = sampleSwitchData(), block: (Int) -> T): T {
    val switch = SwitchStandIn(data)
    try {
        return block(switch.start(0))
    } finally {
        switch.stop()
    }
}

/** The sample connection settings, pointed at [port], with [overrides]. */
internal fun connectionInfo(port: Int, vararg overrides: Pair<String, String>) = ConnectionInfo(mapOf(
    "host" to "localhost",
    "port" to port.toString(),
    "username" to "admin",
    "password" to "arista",
    "ssl_config" to "No Verify",
    "connection_timeout" to "10"
) + overrides)

internal fun gson(text: String) = JsonParser.parseString(text).asJsonObject

/** An HTTP response with the given status and body, as the web client hands it to the collector. */
@Suppress("UNCHECKED_CAST")
internal fun httpResponse(status: Int, body: String?): HttpResponse<Buffer?> =
    Proxy.newProxyInstance(HttpResponse::class.java.classLoader, arrayOf(HttpResponse::class.java)) { _, method, _ ->
        when (method.name) {
            "statusCode" -> status
            "statusMessage" -> "Status $status"
            "bodyAsString" -> body
            else -> throw UnsupportedOperationException(method.name)
        }
    } as HttpResponse<Buffer?>
