package com.garterel.exuno.definition;

import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ITestConnectionResult;

/**
 * Stand-in for the Exuno platform SDK: the connection form a collector asks the platform to show.
 */
public interface IConnectionInfoDefinition {
    ITestConnectionResult validate(ConnectionInfo connectionInfo);

    String toString(int spaces);
}
