/**
 * Stand-in for the kaping library: the outcome of one ping.
 */
package com.garterel.utilities.kaping.types

enum class PingResultState { SUCCESS, FAILURE, TIMEOUT }

class PingResult(val state: PingResultState, val exception: Exception?)
