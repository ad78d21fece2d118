/**
 * Stand-in for the reprlib library: quoted, escaped representations of strings for messages.
 */
package com.vmware.reprlib

object Repr {
    /**
     * The string in single quotes (double quotes when it holds a single quote and no double quote), with
     * backslashes, the quote and control characters escaped.
     */
    fun repr(value: String): String {
        val quote = if (value.contains('\'') && !value.contains('"')) '"' else '\''
        val body = value.map {
            when {
                it == '\\' || it == quote -> "\\$it"
                it == '\n' -> "\\n"
                it == '\r' -> "\\r"
                it == '\t' -> "\\t"
                it < ' ' -> "\\x%02x".format(it.code)
                else -> it.toString()
            }
        }.joinToString("")
        return "$quote$body$quote"
    }
}
