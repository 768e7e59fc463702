package com.pelnenix.bearing.client.eventguide.myschedule.fragment

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlin.reflect.KProperty

/**
 * Returns the value stored under [key], or stores [defaultValue] under [key] and returns it
 * when nothing is stored yet.
 */
inline fun <T> SavedStateHandle.getOrPut(key: String, defaultValue: T): T =
    if (contains(key)) {
        get(key)!!
    } else {
        set(key, defaultValue)
        // The default is stored, so later reads see the same value without passing it again.
        defaultValue
    }

/**
 * These delegate operators use the property name as the saved-state key. Renaming a delegated
 * property therefore drops any value saved under the old name.
 */
inline operator fun <T : ViewModel, U : Any?> SavedStateHandle.setValue(
        thisRef: T,
    property: KProperty<*>,
    value: U
) = set(property.name, value)

/**
 * Retrieves the value of `property` from this [SavedStateHandle].
 *
 * @param[U] the type of the value
 * @param property description of the property
 */
inline operator fun <T : ViewModel, U : Any?> SavedStateHandle.getValue(
    thisRef: T,
    property: KProperty<*>
): U? = get(property.name)
