/**
 * Stand-in for the vertxuno library: an HTTP client over Vert.x's WebClient with status checks, timeouts, TLS
 * verification policies and request logging.
 */
package com.garterel.vertxuno

import com.garterel.exuno.logging.ExUnoLogger
import io.vertx.core.Future
import io.vertx.core.Vertx
import io.vertx.core.buffer.Buffer
import io.vertx.core.http.HttpMethod
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.client.HttpResponse
import io.vertx.ext.web.client.WebClient
import io.vertx.ext.web.client.WebClientOptions
import java.time.Duration

/** How the server's certificate is checked. */
enum class TlsVerificationPolicy {
    /** Against the JVM's trust store, with the host name. */
    Verify,

    /** Not at all: any certificate is trusted. */
    NoVerify
}

/** What is logged of a request and its response. */
enum class LogDetail { REQUEST_HEADERS, RESPONSE_BODY }

/** A request header; the value of a sensitive one is masked when logged. */
class Header(val name: String, val value: String, val sensitive: Boolean = false) {
    override fun toString() = "$name: ${if (sensitive) "********" else value}"
}

class HttpClient(
    vertx: Vertx,
    private val requestTimeout: Duration,
    tlsVerificationPolicy: TlsVerificationPolicy
) {
    open class Exception(message: String, cause: Throwable? = null) : kotlin.Exception(message, cause)

    class UnexpectedStatusCodeException(statusCode: Int, uri: String) :
        Exception("The request to $uri returned the unexpected HTTP status code $statusCode")

    private val webClient = WebClient.create(vertx, WebClientOptions()
        .setConnectTimeout(requestTimeout.toMillis().toInt())
        .setTrustAll(tlsVerificationPolicy == TlsVerificationPolicy.NoVerify)
        .setVerifyHost(tlsVerificationPolicy == TlsVerificationPolicy.Verify))

    /**
     * Sends a request. The Future fails with [UnexpectedStatusCodeException] when [acceptableStatusCodes] is given
     * and the status is not among them, and with [Exception] when the request can't be made or times out.
     */
    fun request(
        method: HttpMethod,
        uri: String,
        body: JsonObject? = null,
        headers: List<Header> = emptyList(),
        acceptableStatusCodes: Set<Int>? = null,
        logDetails: Set<LogDetail> = emptySet()
    ): Future<HttpResponse<Buffer?>> {
        val promise = Future.future<HttpResponse<Buffer?>>()
        val request = webClient.requestAbs(method, uri)
        headers.forEach { request.putHeader(it.name, it.value) }
        if (requestTimeout.toMillis() > 0) request.timeout(requestTimeout.toMillis())
        if (LogDetail.REQUEST_HEADERS in logDetails) ExUnoLogger.debug("$method $uri with headers $headers")
        val handler = io.vertx.core.Handler<io.vertx.core.AsyncResult<HttpResponse<Buffer>>> { result ->
            val response = result.result()
            when {
                result.failed() -> promise.fail(Exception("The $method request to $uri failed: ${result.cause().message}", result.cause()))
                acceptableStatusCodes != null && response.statusCode() !in acceptableStatusCodes ->
                    promise.fail(UnexpectedStatusCodeException(response.statusCode(), uri))
                else -> {
                    if (LogDetail.RESPONSE_BODY in logDetails) ExUnoLogger.debug("$method $uri answered ${response.bodyAsString()}")
                    @Suppress("UNCHECKED_CAST")
                    promise.complete(response as HttpResponse<Buffer?>)
                }
            }
        }
        if (body == null) request.send(handler) else request.sendJsonObject(body, handler)
        return promise
    }

    fun close() {
        webClient.close()
    }
}

/** Runs [block] with this client and closes the client once the Future it returns completes. */
fun <T> HttpClient.use(block: (HttpClient) -> Future<T>): Future<T> {
    val future = try {
        block(this)
    } catch (e: Throwable) {
        close()
        throw e
    }
    return future.setHandler { close() }
}
