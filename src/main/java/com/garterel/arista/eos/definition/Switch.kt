package com.garterel.arista.eos.definition

import com.garterel.excavator.dig
import com.google.gson.JsonObject

/**
 * Reads the top-level "macAddress" field as a String, typed as CharSequence.
 */
val switchMacAddressValue: (JsonObject) -> CharSequence = { it.dig<String>(listOf("macAddress")) }
