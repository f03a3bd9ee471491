/*
 * Gives Kotlin properties two delegates. One may be assigned once and must be assigned before it
 * is read. The other is backed by the cloudclass SharedPreferences file, so each read and write
 * goes straight to the entry named by the caller.
 */
package com.oblerel.stucloud.extentions

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object DelegatesExt {
    /**
     * A value that is set once: reading it before it is set, or setting it a second time, throws.
     */
    fun <T> notNullSingleValue(): ReadWriteProperty<Any?, T> = NotNullSingleValueVar()

    /**
     * A value kept in the "cloudclass" preferences under name; reads give default while nothing is
     * stored, and storing null removes the entry.
     */
    fun <T> preference(context: Context, name: String, default: T): ReadWriteProperty<Any?, T> =
            Preference(context, name, default)
}

private class NotNullSingleValueVar<T> : ReadWriteProperty<Any?, T> {
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            value ?: throw IllegalStateException("${property.name} not initialized")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Null counts as unset: assigning null keeps the value open for a later assignment, and
        // reads still throw.
        this.value = if (this.value == null) value else throw IllegalStateException("${property.name} already initialized")
    }
}

private class Preference<T>(context: Context, private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {
    /**
     * Lazy, so the preferences file is opened on the first read or write, not when the delegate is
     * built.
     */
    private val prefs by lazy { context.getSharedPreferences("cloudclass", Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        if (!contains(name)) return default
        // The runtime type of default picks the typed getter. Any default that is not an Int,
        // Long, Float or Boolean, null included, goes to getString, so it must be a String or
        // null.
        when (default) {
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            is Float -> getFloat(name, default)
            is Boolean -> getBoolean(name, default)
            else -> getString(name, default as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs.edit()) {
        when (value) {
            null -> remove(name)
            is Int -> putInt(name, value)
            is Long -> putLong(name, value)
            is Float -> putFloat(name, value)
            is Boolean -> putBoolean(name, value)
            is String -> putString(name, value)
            else -> throw IllegalArgumentException("${property.name}: this type can't be saved into preferences")
        }.apply()
    }
}
