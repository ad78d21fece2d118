/**
 * Stand-in for the excavator library: digging typed values out of Gson JSON by key paths, failing with typed
 * exceptions that name the path.
 */
package com.garterel.excavator

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.vmware.reprlib.Repr
import kotlin.reflect.KClass

/**
 * The JSON type name of each Kotlin type that can be dug out.
 */
val JSON_TYPES: Map<KClass<*>, String> = mapOf(
    String::class to "string",
    Number::class to "number",
    Boolean::class to "boolean",
    JsonObject::class to "object",
    JsonArray::class to "array"
)

open class JsonException(message: String) : Exception(message)

class MissingKeyException(key: String, path: List<String>) :
    JsonException("Missing key ${Repr.repr(key)} at path $path")

class UnexpectedTypeException(element: JsonElement, expectedType: String, path: List<String>?) :
    JsonException("Expected a $expectedType at path $path but found $element")

class UnsupportedTypeException(type: String) : JsonException("The type $type cannot be dug out of JSON")

/**
 * The element at [path] below this object, where [pathToThis] is the path from the root to this object.
 */
fun JsonObject.digElement(path: List<String>, pathToThis: List<String>): JsonElement {
    var current: JsonElement = this
    path.forEachIndexed { index, key ->
        val currentPath = pathToThis + path.take(index)
        val currentObject = current as? JsonObject
            ?: throw UnexpectedTypeException(current, JSON_TYPES.getValue(JsonObject::class), currentPath)
        current = currentObject.get(key) ?: throw MissingKeyException(key, currentPath)
    }
    return current
}

@JvmName("digElementOf")
fun digElement(jsonObject: JsonObject, path: List<String>, pathToThis: List<String>): JsonElement =
    jsonObject.digElement(path, pathToThis)

inline fun <reified T : Any> JsonObject.dig(vararg keys: String): T = dig(keys.toList())

inline fun <reified T : Any> JsonObject.digElement(vararg keys: String): T = dig(keys.toList())

inline fun <reified T : Any> JsonObject.dig(path: List<String>): T = digElement(path, emptyList()).cast(T::class, path)

inline fun <reified T : Any> JsonObject.digList(vararg keys: String): List<T> {
    val path = keys.toList()
    return dig<JsonArray>(path).mapIndexed { index, element -> element.cast(T::class, path + index.toString()) }
}

/**
 * This element as [type], failing with [UnexpectedTypeException] when its JSON type doesn't match.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> JsonElement.cast(type: KClass<T>, path: List<String>): T {
    val expected = JSON_TYPES[type] ?: throw UnsupportedTypeException(type.toString())
    val primitive = this as? JsonPrimitive
    val value: Any? = when (type) {
        JsonObject::class -> this as? JsonObject
        JsonArray::class -> this as? JsonArray
        String::class -> primitive?.takeIf { it.isString }?.asString
        Number::class -> primitive?.takeIf { it.isNumber }?.asNumber
        else -> primitive?.takeIf { it.isBoolean }?.asBoolean
    }
    return value as T? ?: throw UnexpectedTypeException(this, expected, path)
}
