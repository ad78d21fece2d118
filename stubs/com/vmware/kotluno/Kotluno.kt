/**
 * Stand-in for the kotluno library: step timing and logging helpers on the Exuno logger.
 */
package com.vmware.kotluno

import com.garterel.exuno.logging.ExUnoLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Times steps and logs how long each took.
 */
object Timer {
    private val ids = AtomicLong()
    private val started = ConcurrentHashMap<Long, Pair<String, Long>>()

    /** Runs [block], logging how long the step named [label] took. */
    fun <T> measure(label: String, block: () -> T): T {
        val id = capture(label)
        try {
            return block()
        } finally {
            complete(id)
        }
    }

    /** Starts timing the step named [label]; [complete] the returned ID to log its duration. */
    fun capture(label: String): Long = ids.incrementAndGet().also { started[it] = label to System.nanoTime() }

    fun complete(id: Long) {
        started.remove(id)?.let { (label, start) ->
            ExUnoLogger.debug(BlockMessage { "$label took ${(System.nanoTime() - start) / 1_000_000} ms" })
        }
    }
}

/**
 * Logs an exception that was handled and not rethrown.
 */
fun logSuppressedException(message: String, cause: Throwable) {
    ExUnoLogger.debug(BlockMessage { "$message Suppressed: $cause" })
}

/**
 * Logs [throwable] at trace level under the message [block] builds, on behalf of this object.
 */
fun Any.traceWithThrowable(throwable: Throwable, block: () -> String) {
    ExUnoLogger.trace(BlockMessage { "${this::class.simpleName}: ${block()}" }, throwable)
}

/** A message built only when printed. */
private class BlockMessage(private val block: () -> String) {
    override fun toString() = block()
}
