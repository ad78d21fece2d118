package com.garterel.exuno.result;

import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: the outcome of a connection test or of validating connection settings.
 */
public interface ITestConnectionResult {
    List<ExUnoTestResult> getResults();

    boolean isSuccessful();
}
