package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: a set of test results; a failed critical result fails the whole.
 */
public class ExUnoTestConnectionResult implements ITestConnectionResult {
    private final List<ExUnoTestResult> results = new ArrayList<>();
    private boolean successful = true;

    public void addCriticalResult(ExUnoTestResult result) {
        results.add(result);
        successful &= result.passed();
    }

    @Override
    public List<ExUnoTestResult> getResults() { return results; }

    @Override
    public boolean isSuccessful() { return successful; }
}
