package com.garterel.exuno.common;

/**
 * Stand-in for the Exuno platform SDK: the data type of a metric's value.
 */
public enum ExUnoDataType {
    BOOLEAN, COUNTER, DELIMITED_STRING, ENUM, FLOAT, INTEGER, STRING
}
