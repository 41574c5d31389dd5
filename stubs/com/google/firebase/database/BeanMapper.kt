// Part of the Firebase Realtime Database stand-in: maps objects to the stored tree and back, bean-style.
package com.google.firebase.database

import android.util.Log
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

internal object BeanMapper {

    /** A value as the database keeps it: lists and objects become maps, numbers Long or Double. */
    fun toTree(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Double, is Float -> (value as Number).toDouble()
        is Number -> value.toLong()
        is Char -> value.toString()
        is Enum<*> -> value.name
        ServerValue.TIMESTAMP -> System.currentTimeMillis()
        is Map<*, *> -> node(value.entries.map { (k, v) -> k.toString() to v })
        is Iterable<*> -> node(value.mapIndexed { i, v -> i.toString() to v })
        is Array<*> -> toTree(value.asList())
        else -> node(getters(value.javaClass).map { (name, get) -> name to get(value) })
    }

    private fun node(entries: List<Pair<String, Any?>>): Any? =
        newNode().apply { for ((k, v) in entries) toTree(v)?.let { put(k, it) } }.ifEmpty { null }

    private fun isPublicInstance(modifiers: Int) = Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)

    private fun propertyName(method: Method, prefix: String): String? {
        val name = method.name
        if (!name.startsWith(prefix) || name.length == prefix.length || !name[prefix.length].isUpperCase()) return null
        return name.substring(prefix.length).replaceFirstChar { it.lowercase() }
    }

    /** Public fields, then getters (a getter wins over a field of the same name); @Exclude ones left out. */
    private fun getters(type: Class<*>): Map<String, (Any) -> Any?> {
        val out = LinkedHashMap<String, (Any) -> Any?>()
        for (f in type.fields) {
            if (isPublicInstance(f.modifiers) && !Modifier.isTransient(f.modifiers) && !f.isAnnotationPresent(Exclude::class.java)) {
                out[f.name] = { f.get(it) }
            }
        }
        for (m in type.methods) {
            if (!isPublicInstance(m.modifiers) || m.parameterCount != 0 || m.declaringClass == Any::class.java ||
                m.isAnnotationPresent(Exclude::class.java)) continue
            val name = propertyName(m, "get")
                ?: (if (m.returnType == Boolean::class.javaPrimitiveType) propertyName(m, "is") else null) ?: continue
            out[name] = { m.invoke(it) }
        }
        return out
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> fromTree(value: Any?, type: Class<T>): T? = convert(value, type) as T?

    private fun fail(value: Any, type: Type): Nothing =
        throw DatabaseException("Failed to convert value of type ${value.javaClass.name} to $type")

    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is WildcardType -> rawClass(type.upperBounds[0])
        else -> Any::class.java
    }

    private fun typeArgument(type: Type, index: Int): Type =
        (type as? ParameterizedType)?.actualTypeArguments?.get(index) ?: Any::class.java

    @Suppress("UNCHECKED_CAST")
    private fun convert(value: Any?, type: Type): Any? {
        if (value == null) return null
        val raw = rawClass(type)
        val boxed = raw.kotlin.javaObjectType
        return when {
            raw == Any::class.java -> value
            boxed == String::class.java -> value as? String ?: fail(value, type)
            boxed == Boolean::class.javaObjectType -> value as? Boolean ?: fail(value, type)
            Number::class.java.isAssignableFrom(boxed) -> {
                val n = value as? Number ?: fail(value, type)
                when (boxed) {
                    Long::class.javaObjectType -> n.toLong()
                    // A Double is truncated to an Int here; the SDK fails when it has to convert a
                    // Double to int.
                    Int::class.javaObjectType -> n.toInt()
                    Double::class.javaObjectType -> n.toDouble()
                    Float::class.javaObjectType -> n.toFloat()
                    // Values are read into a Short here; the SDK does not deserialize to short.
                    Short::class.javaObjectType -> n.toShort()
                    else -> fail(value, type)
                }
            }
            raw.isEnum -> raw.enumConstants.firstOrNull { (it as Enum<*>).name == value } ?: fail(value, type)
            value !is Map<*, *> -> fail(value, type)
            Map::class.java.isAssignableFrom(raw) -> {
                val map = if (raw.isInterface) LinkedHashMap<Any?, Any?>() else raw.getDeclaredConstructor().newInstance() as MutableMap<Any?, Any?>
                value.forEach { (k, v) -> map[k] = convert(v, typeArgument(type, 1)) }
                map
            }
            // When a generic collection class is passed without type arguments, the SDK asks for a
            // GenericTypeIndicator; here the elements are read untyped.
            Collection::class.java.isAssignableFrom(raw) -> value.values.mapTo(ArrayList()) { convert(it, typeArgument(type, 0)) }
            else -> toBean(value, raw)
        }
    }

    private fun toBean(value: Map<*, *>, type: Class<*>): Any {
        val bean = try {
            type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        } catch (e: NoSuchMethodException) {
            throw DatabaseException("Class ${type.name} does not define a no-argument constructor", e)
        }
        val setters = type.methods.filter { isPublicInstance(it.modifiers) && it.parameterCount == 1 && !it.isAnnotationPresent(Exclude::class.java) }
            .associateBy { propertyName(it, "set") }
        for ((key, v) in value) {
            val setter = setters[key]
            val field = type.fields.firstOrNull { it.name == key && isPublicInstance(it.modifiers) && !it.isAnnotationPresent(Exclude::class.java) }
            when {
                setter != null -> setter.invoke(bean, convert(v, setter.genericParameterTypes[0]))
                field != null -> field.set(bean, convert(v, field.genericType))
                !type.isAnnotationPresent(IgnoreExtraProperties::class.java) -> Log.w("FirebaseDatabase", "No setter/field for $key found on class ${type.name}")
            }
        }
        return bean
    }
}
