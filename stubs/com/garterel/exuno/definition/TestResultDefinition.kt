package com.garterel.exuno.definition

/**
 * Stand-in for the Exuno platform SDK: one test that a connection test reports on.
 */
class TestResultDefinition(val key: String, val label: String)
