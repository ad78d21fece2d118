package com.garterel.exuno.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Exuno platform SDK: the connection settings the platform hands a collector, as flat
 * key -> value pairs named by the collector's connection form.
 */
public class ConnectionInfo {
    public static final String HOST = "host";

    private final Map<String, String> values;

    public ConnectionInfo(Map<String, String> values) {
        this.values = new LinkedHashMap<>(values);
    }

    /** The value of the setting, or null when it was not given. */
    public String get(String key) {
        return values.get(key);
    }

    /** The value of the setting as an integer, or null when it was not given. */
    public Integer getInteger(String key) {
        String value = values.get(key);
        return value == null || value.trim().isEmpty() ? null : Integer.valueOf(value.trim());
    }
}
