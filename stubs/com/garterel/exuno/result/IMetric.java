package com.garterel.exuno.result;

/**
 * Stand-in for the Exuno platform SDK: one metric value of a resource.
 */
public interface IMetric {
    String getType();

    String getTypeLabel();

    Object getValue();

    /** The value when it is a string (or enum) value, else null. */
    default String getStringValue() {
        return getValue() instanceof String ? (String) getValue() : null;
    }

    /** The value when it is a boolean value, else null. */
    default Boolean getBooleanValue() {
        return getValue() instanceof Boolean ? (Boolean) getValue() : null;
    }
}
