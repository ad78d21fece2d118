package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoIndenter;
import com.garterel.exuno.result.ExUnoTestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: the tests of a connection test, which turns outcomes into test results.
 */
public class TestConnectionResultDefinition implements ITestConnectionResultDefinition {
    private final List<TestResultDefinition> testResults = new ArrayList<>();

    public TestConnectionResultDefinition withTestResult(TestResultDefinition definition) {
        testResults.add(definition);
        return this;
    }

    @Override
    public List<TestResultDefinition> getTestResults() { return testResults; }

    public ExUnoTestResult toTestResult(String key, boolean passed) {
        return toTestResult(key, passed, null);
    }

    public ExUnoTestResult toTestResult(String key, Throwable throwable) {
        return toTestResult(key, false, throwable.getMessage());
    }

    public ExUnoTestResult toTestResult(String key, boolean passed, String message) {
        TestResultDefinition definition = testResults.stream().filter(d -> d.getKey().equals(key)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No test result " + key));
        return new ExUnoTestResult(key, definition.getLabel(), passed, message);
    }

    @Override
    public String toString(int spaces) {
        String indent = ExUnoIndenter.getIndent(spaces);
        StringBuilder text = new StringBuilder(indent).append("Test Connection Result");
        testResults.forEach(d -> text.append('\n').append(indent).append("  ")
                .append(d.getKey()).append(" (").append(d.getLabel()).append(")"));
        return text.toString();
    }

    @Override
    public String toString() {
        return toString(0);
    }
}
