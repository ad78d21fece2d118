package com.garterel.exuno;

import com.garterel.exuno.definition.ICollectionResultDefinition;
import com.garterel.exuno.definition.IConnectionInfoDefinition;
import com.garterel.exuno.definition.ITestConnectionResultDefinition;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.ITestConnectionResult;

/**
 * Stand-in for the Exuno platform SDK: the contract a data collector plug-in fulfils for the platform.
 */
public interface ISelfDescribingDataCollector {
    String getEndpointDescription();

    String getCollectorType();

    String getCollectorDescription();

    String getCollectorLabel();

    String getCollectorVersion();

    ITestConnectionResultDefinition describeTestConnectionResult();

    ICollectionResultDefinition describeCollectionResult();

    IConnectionInfoDefinition describeConnectionInfo();

    ITestConnectionResult validateConnectionInfo(ConnectionInfo connectionInfo);

    ITestConnectionResult testConnection(ConnectionInfo connectionInfo);

    ICollectionResult collect(ConnectionInfo connectionInfo);
}
