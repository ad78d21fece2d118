/**
 * Stand-in for the vertxuno library: a Vert.x instance to run asynchronous work on and wait for its outcome.
 */
package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.Vertx
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException

class Session(private val loggingEnabled: Boolean = true) : AutoCloseable {
    private val vertx: Vertx = Vertx.vertx()

    /**
     * Runs [block] on the session's Vert.x instance and blocks until the Future it returns completes.
     *
     * @return the Future's value; its failure is thrown.
     */
    fun <T> run(block: (Vertx) -> Future<T>): T {
        val outcome = CompletableFuture<T>()
        vertx.runOnContext {
            try {
                block(vertx).setHandler { result ->
                    if (result.succeeded()) outcome.complete(result.result()) else outcome.completeExceptionally(result.cause())
                }
            } catch (e: Throwable) {
                outcome.completeExceptionally(e)
            }
        }
        try {
            return outcome.get()
        } catch (e: ExecutionException) {
            if (loggingEnabled) com.garterel.exuno.logging.ExUnoLogger.warn("The session's work failed: ${e.cause}")
            throw e.cause ?: e
        }
    }

    override fun close() {
        vertx.close()
    }
}

/** Runs [block] with this session and closes the session afterwards. */
fun <T> Session.use(block: (Session) -> T): T = try {
    block(this)
} finally {
    close()
}
