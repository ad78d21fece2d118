package com.garterel.exuno.definition;

/**
 * Stand-in for the Exuno platform SDK: an integer parameter within a minimum and a maximum.
 */
public class BoundedIntegerParameterDefinition extends ParameterDefinition {
    private long min = Integer.MIN_VALUE;
    private long max = Integer.MAX_VALUE;

    public BoundedIntegerParameterDefinition(String key, String label) {
        super(key, label);
    }

    public BoundedIntegerParameterDefinition asOptionalWithDefault(int value) {
        setDefault(value);
        return this;
    }

    public BoundedIntegerParameterDefinition withMin(int min) { this.min = min; return this; }

    public BoundedIntegerParameterDefinition withMax(int max) { this.max = max; return this; }

    @Override
    protected String checkValue(String value) {
        return integerFailure(value, min, max);
    }

    @Override
    protected String describe() {
        return "integer from " + min + " to " + max;
    }
}
