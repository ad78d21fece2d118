/*
 * Suspending forms of the callback-style Vert.x Transaction calls: awaitResult suspends until the
 * callback runs, then returns its value or throws its failure.
 */
package com.garterel.arista.eos.io.vertx.kotlin.sqlclient

import io.vertx.kotlin.coroutines.awaitResult
import io.vertx.sqlclient.PreparedStatement
import io.vertx.sqlclient.Transaction

suspend fun Transaction.prepareAwait(sql: String) : PreparedStatement {
  return awaitResult {
    this.prepare(sql, it)
  }
}

suspend fun Transaction.commitAwait() : Unit {
  return awaitResult {
    this.commit {
      // mapEmpty drops the result's value but keeps any failure, so the awaited type is Unit.
      res -> it.handle(res.mapEmpty())
    }
  }
}

suspend fun Transaction.rollbackAwait() : Unit {
  return awaitResult {
    this.rollback {
      res -> it.handle(res.mapEmpty())
    }
  }
}
