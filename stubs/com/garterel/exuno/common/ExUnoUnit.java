package com.garterel.exuno.common;

/**
 * Stand-in for the Exuno platform SDK: the units a metric value is measured in.
 */
public enum ExUnoUnit {
    BITS, BITS_PER_SECOND, BYTES, CELSIUS, ERRORS, KBS, MILLIAMPERES, MINUTES, PACKETS, PACKETS_PER_SECOND, SECONDS, VOLTS
}
