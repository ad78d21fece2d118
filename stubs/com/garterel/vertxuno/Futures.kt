/**
 * Stand-in for the vertxuno library: helpers for chaining and gathering Vert.x 3 Futures.
 */
package com.garterel.vertxuno

import com.garterel.exuno.logging.ExUnoLogger
import io.vertx.core.Future

/**
 * Maps the value of this Future; an exception thrown by [block] fails the returned Future. Inline, so that a
 * Future completed without a value (null) reaches a block that ignores it.
 */
inline fun <T, R> Future<T>.then(crossinline block: (T) -> R): Future<R> = compose { value ->
    try {
        Future.succeededFuture(block(value))
    } catch (e: Throwable) {
        Future.failedFuture<R>(e)
    }
}

/** Logs how long this Future took to complete, under [label]. */
fun <T> Future<T>.measureTime(label: String): Future<T> {
    val start = System.nanoTime()
    return setHandler { ExUnoLogger.debug("$label took ${(System.nanoTime() - start) / 1_000_000} ms") }
}

/** A Future of every outcome of these Futures, in order: one failure doesn't sink the others. */
fun <T> List<Future<T>>.collectFutures(): Future<List<Result<T>>> {
    val promise = Future.future<List<Result<T>>>()
    val outcomes = arrayOfNulls<Result<T>>(size)
    var remaining = size
    if (isEmpty()) promise.complete(emptyList())
    forEachIndexed { index, future ->
        future.setHandler { result ->
            outcomes[index] = if (result.succeeded()) Result.success(result.result()) else Result.failure(result.cause())
            if (--remaining == 0) promise.complete(outcomes.map { it!! })
        }
    }
    return promise
}
