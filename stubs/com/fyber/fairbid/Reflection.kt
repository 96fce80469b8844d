// Stand-in for the ad SDK's reflection helpers (the SDK is not part of this source), as the ad-metadata
// interceptor uses them: fields of one class, read by name; fields the module system closes are left out.
package com.fyber.fairbid

import org.json.JSONObject
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/** A field that can hold text. */
val NonEmptyFieldFilter: (Field) -> Boolean = { it.type == String::class.java }

/** A field that holds a plain value (a number, flag or text). */
val MultiFieldFilter: (Field) -> Boolean = { it.type.isPrimitive || it.type == String::class.java }

/** The instance fields that this class declares and that pass the filter, made readable. */
infix fun Class<*>.fields(filter: (Field) -> Boolean): List<Field> =
    declaredFields.filter { !Modifier.isStatic(it.modifiers) && filter(it) && it.trySetAccessible() }

/** The value of the named field of the object or its superclasses, or null. */
@Suppress("UNCHECKED_CAST")
fun <T> getValue(name: String, obj: Any): T? = generateSequence<Class<*>>(obj.javaClass) { it.superclass }
    .firstNotNullOfOrNull { type -> type.declaredFields.firstOrNull { it.name == name } }
    ?.takeIf { it.trySetAccessible() }?.get(obj) as T?

/** The no-argument method of that name, or null. */
fun Class<*>.findMethod(name: String): Method? =
    (methods + declaredMethods).firstOrNull { it.name == name && it.parameterCount == 0 && it.trySetAccessible() }

fun Any.stringValueMap(): Map<Field, String> = valueMap { it as? String }

fun Any.jsonValueMap(): Map<Field, JSONObject> = valueMap { it as? JSONObject }

fun Any.nonNullFieldMap(): Map<Field, Any?> = valueMap { it }

private fun <V : Any> Any.valueMap(pick: (Any?) -> V?): Map<Field, V> =
    javaClass.fields { true }.mapNotNull { field -> pick(field.get(this))?.let { field to it } }.toMap()
