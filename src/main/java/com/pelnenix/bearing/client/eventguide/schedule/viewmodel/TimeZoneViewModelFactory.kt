/*
 * Creates TimeZoneViewModel instances, including subclasses, for one event by reflectively calling
 * the class's single-Event constructor.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelnenix.bearing.client.model.Event

class TimeZoneViewModelFactory(
    private val event: Event
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // A subclass must declare a public constructor taking just an Event, or getConstructor
        // throws.
        if (TimeZoneViewModel::class.java.isAssignableFrom(modelClass)) {
            //noinspection unchecked
            return modelClass.getConstructor(Event::class.java).newInstance(event) as T
        }
        throw IllegalArgumentException("Expected different model class from ${modelClass.simpleName}")
    }
}
