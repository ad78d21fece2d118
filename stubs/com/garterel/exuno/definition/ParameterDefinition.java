package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoIndenter;

/**
 * Stand-in for the Exuno platform SDK: a text parameter of a connection form, required unless given a default.
 */
public class ParameterDefinition {
    private final String key;
    private final String label;
    private String description;
    private boolean sensitive;
    private Object defaultValue;

    public ParameterDefinition(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() { return key; }

    public String getLabel() { return label; }

    public ParameterDefinition asSensitive() { sensitive = true; return this; }

    public ParameterDefinition withDescription(String description) { this.description = description; return this; }

    protected void setDefault(Object value) { defaultValue = value; }

    /**
     * @return the failure message for the given value, or null when it is acceptable.
     */
    String check(String value) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue != null ? null : "The value of " + label + " is required.";
        }
        return checkValue(value.trim());
    }

    /** The failure message for a given, non-blank value, or null. */
    protected String checkValue(String value) {
        return null;
    }

    /** What kind of value this parameter takes. */
    protected String describe() {
        return "text";
    }

    protected String integerFailure(String value, long min, long max) {
        try {
            long number = Long.parseLong(value);
            if (number >= min && number <= max) return null;
        } catch (NumberFormatException e) {
            // Reported below, like an integer out of range.
        }
        return "The value of " + label + " must be an integer from " + min + " to " + max + ".";
    }

    public String toString(int spaces) {
        String indent = ExUnoIndenter.getIndent(spaces);
        return indent + key + " (" + label + "): " + describe()
                + (defaultValue == null ? ", required" : ", optional, default " + defaultValue)
                + (sensitive ? ", sensitive" : "")
                + (description == null ? "" : "\n" + indent + "  " + description);
    }
}
