package com.garterel.exuno.definition;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Exuno platform SDK: a parameter that takes one of a list of valid values.
 */
public class EnumParameterDefinition extends ParameterDefinition {
    private final Map<String, String> validValues = new LinkedHashMap<>();

    public EnumParameterDefinition(String key, String label) {
        super(key, label);
    }

    public EnumParameterDefinition withValidValue(String value, String label, String description) {
        validValues.put(value, label + ": " + description);
        return this;
    }

    public EnumParameterDefinition asOptionalWithDefault(String value) {
        setDefault(value);
        return this;
    }

    @Override
    protected String checkValue(String value) {
        return validValues.containsKey(value) ? null
                : "The value of " + getLabel() + " must be one of " + String.join(", ", validValues.keySet()) + ".";
    }

    @Override
    protected String describe() {
        return "one of " + validValues.keySet();
    }
}
