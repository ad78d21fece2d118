package com.garterel.exuno.result;

/**
 * Stand-in for the Exuno platform SDK: the outcome of one connection test or one validation check.
 */
public class ExUnoTestResult {
    private final String key;
    private final String label;
    private final boolean passed;
    private final String message;

    public ExUnoTestResult(String key, String label, boolean passed, String message) {
        this.key = key;
        this.label = label;
        this.passed = passed;
        this.message = message;
    }

    public String getKey() { return key; }

    public String getLabel() { return label; }

    public boolean passed() { return passed; }

    public boolean failed() { return !passed; }

    public String getMessage() { return message; }
}
