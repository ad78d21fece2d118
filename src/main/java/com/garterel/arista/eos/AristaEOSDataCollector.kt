/*
 * Implements the collector contract the host platform calls: fixed identity strings, the
 * definitions that describe connection input, test results and collected data, and three
 * operations on a ConnectionInfo. Validation checks the input against the connection definition
 * only. Testing and collection each build a fresh Client from the given ConnectionInfo and run
 * inside a named Timer.measure block, so nothing is kept between calls.
 */
package com.garterel.arista.eos

import com.garterel.arista.eos.client.Client
import com.garterel.arista.eos.test.TEST_CONNECTION_DEFINITION
import com.garterel.arista.eos.test.Tester
import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.utilities.kaping.KaPing
import com.vmware.kotluno.Timer

/**
 * The Arista EOS collector and the main contract of what the Exuno platform
 * uses to communicate it's requests.
 */
class AristaEOSDataCollector : ISelfDescribingDataCollector {

    /**
     * The endpoint description is an empty string.
     */
    override fun getEndpointDescription() = ""

    override fun getCollectorType() = "bm.exuno.aristaeos"

    override fun getCollectorDescription() = "VMware Data Collector for Arista EOS"

    override fun getCollectorLabel() = "Arista EOS"

    override fun getCollectorVersion() = "2.1.4"

    override fun describeTestConnectionResult(): ITestConnectionResultDefinition = TEST_CONNECTION_DEFINITION

    override fun describeCollectionResult(): ICollectionResultDefinition = COLLECTION_RESULT_DEFINITION

    override fun describeConnectionInfo(): IConnectionInfoDefinition = CONNECTION_INFO_DEFINITION

    /**
     * Validation only checks the input against the shared connection definition, so defaults,
     * hostname formats and bounds are set there and no connection is opened.
     */
    override fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult =
            describeConnectionInfo().validate(connectionInfo)

    override fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult =
            Timer.measure("Test Connection") {
                // Tester gets the raw connection info, a client built from it and a new KaPing
                // instance, and its result is returned through the timer.
                Tester(connectionInfo, Client(connectionInfo), KaPing()).testConnection()
            }

    override fun collect(connectionInfo: ConnectionInfo): ICollectionResult =
            Timer.measure("Collection") {
                // Collection is given only the client, so anything it needs from the connection
                // info must come through Client.
                Collector.collect(Client(connectionInfo))
            }
}
