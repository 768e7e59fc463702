package com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel

import androidx.lifecycle.ViewModel
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.SyncObject

/** The attendees chosen in the picker and the search for more. */
class AttendeePickerViewModel : ViewModel() {
    enum class Type { MESSAGE }

    val selectedAttendees = ArrayList<Attendee>()

    val attendeeMessagingIds: List<String> get() = selectedAttendees.mapNotNull { it.messagingId }

    /** The attendees whose name contains [query], sorted by last name; none for a blank query. */
    @Suppress("UNCHECKED_CAST")
    fun search(query: String): List<Attendee> = if (query.isBlank()) emptyList() else
        SyncObject.findByCriteria(
            false, Attendee::class.java, "(first_name || ' ' || last_name) LIKE ?", arrayOf("%${query.trim()}%"),
            "last_name, first_name", null
        ) as List<Attendee>
}
