package com.garterel.arista.eos.definition

/**
 * Cooling status values reported by the switch.
 */
enum class SystemCoolingStatus {

    /**
     * Names keep the lower camel case of the reported values, unlike usual enum style.
     */
    coolingOk,

    fanTrayFailedOrMissing,

    incompatibleFans,

    insufficientFans,

    unknownCoolingAlarmLevel,

}
