/**
 * Plain stand-in for the Exuno platform (a host program, not rebuilt): loads the collector, reads connection
 * settings from a properties file, calls the job named by the verb and prints what comes back.
 *
 * Run: HostStandInKt <describe|validate|test|collect> <properties file>
 */
package standin

import com.garterel.arista.eos.AristaEOSDataCollector
import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ITestConnectionResult
import java.io.File
import java.util.Properties
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    val verbs = listOf("describe", "validate", "test", "collect")
    if (args.size != 2 || args[0] !in verbs) {
        System.err.println("Usage: HostStandInKt <${verbs.joinToString("|")}> <properties file>")
        exitProcess(2)
    }
    val properties = Properties().apply { File(args[1]).reader().use { load(it) } }
    val connectionInfo = ConnectionInfo(properties.stringPropertyNames().associateWith { properties.getProperty(it) })
    val collector: ISelfDescribingDataCollector = AristaEOSDataCollector()

    when (args[0]) {
        "describe" -> {
            println("Type: ${collector.collectorType}")
            println("Label: ${collector.collectorLabel}")
            println("Description: ${collector.collectorDescription}")
            println("Version: ${collector.collectorVersion}")
            println(collector.describeConnectionInfo().toString(0))
            println(collector.describeTestConnectionResult().toString(0))
            println(collector.describeCollectionResult().toString(0))
        }
        "validate" -> printTestResults(collector.validateConnectionInfo(connectionInfo))
        "test" -> printTestResults(collector.testConnection(connectionInfo))
        "collect" -> {
            val result = collector.collect(connectionInfo)
            result.resources.forEach { resource ->
                println("Resource ${resource.type} ${resource.name}")
                resource.metrics.forEach { println("  ${it.type} = ${it.value}") }
                resource.events.forEach { println("  Event ${it.type} [${it.severity}] ${it.typeLabel}: ${it.message}") }
            }
            result.relationships.forEach {
                println("Relationship ${it.resourceOne.type} ${it.resourceOne.name} -> ${it.resourceTwo.type} ${it.resourceTwo.name}")
            }
        }
    }
    exitProcess(0)
}

private fun printTestResults(result: ITestConnectionResult) {
    result.results.forEach {
        println("${it.key}: " + if (it.passed()) "passed" else "FAILED: ${it.message}")
    }
    println(if (result.isSuccessful) "Successful" else "Failed")
}
