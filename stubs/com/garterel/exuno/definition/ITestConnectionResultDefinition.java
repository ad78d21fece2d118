package com.garterel.exuno.definition;

import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: the tests a connection test reports on.
 */
public interface ITestConnectionResultDefinition {
    List<TestResultDefinition> getTestResults();

    String toString(int spaces);
}
