/*
 * Creates ScheduleDateSpinnerViewModel subclasses for a ViewModelProvider by reflection, passing
 * the event and both URIs held by the factory to the requested class.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelnenix.bearing.client.model.Event

class ScheduleDateSpinnerViewModelFactory(
    private val event: Event,
    private val spinnerUri: Uri,
    private val observedUri: Uri?
): ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        if (!ScheduleDateSpinnerViewModel::class.java.isAssignableFrom(modelClass)) {
            throw IllegalArgumentException("Expected different model class from ${modelClass.simpleName}")
        }
        // The requested class needs a public (Event, Uri, Uri) constructor, otherwise
        // getConstructor throws NoSuchMethodException.
        return modelClass
            .getConstructor(Event::class.java, Uri::class.java, Uri::class.java)
            .newInstance(event, spinnerUri, observedUri)
    }
}
