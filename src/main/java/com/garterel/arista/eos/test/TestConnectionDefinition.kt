/*
 * Builds the connection-test definition with two results, taking each key and label from the
 * matching TestConnectionTest object.
 */
package com.garterel.arista.eos.test

import com.garterel.exuno.definition.TestConnectionResultDefinition
import com.garterel.exuno.definition.TestResultDefinition

/**
 * by lazy builds this once, on first read.
 */
val TEST_CONNECTION_DEFINITION : TestConnectionResultDefinition by lazy {
    TestConnectionResultDefinition()
        .withTestResult(TestResultDefinition(key = TestConnectionTest.PingableHost.key, label = TestConnectionTest.PingableHost.label))
        .withTestResult(TestResultDefinition(key = TestConnectionTest.RunRemoteCommand.key, label = TestConnectionTest.RunRemoteCommand.label))
}
