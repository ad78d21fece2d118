package com.garterel.exuno.definition;

/**
 * Stand-in for the Exuno platform SDK: a TCP port parameter (1 to 65535).
 */
public class PortParameterDefinition extends ParameterDefinition {
    public PortParameterDefinition(String key, String label) {
        super(key, label);
    }

    public PortParameterDefinition asOptionalWithDefault(int value) {
        setDefault(value);
        return this;
    }

    @Override
    protected String checkValue(String value) {
        return integerFailure(value, 1, 65535);
    }

    @Override
    protected String describe() {
        return "port";
    }
}
