/*
 * Exposes Event.getSelectedEvent as a function object, reading the selection anew on every invoke.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment

import com.pelnenix.bearing.client.model.Event

/** Supplies the currently selected event. */
internal object SelectedEventSupplier : () -> Event? {
    override fun invoke(): Event? = Event.getSelectedEvent()
}
