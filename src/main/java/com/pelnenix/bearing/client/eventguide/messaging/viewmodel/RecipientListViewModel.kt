/*
 * Builds recipient list items from messaging ids, caching the matching attendees in the view
 * model. loadAttendeeListItems queries attendees by messaging_id off the main thread on first use,
 * sorts them by full name with suffix, then maps each cached attendee to an AttendeeListItem.
 */
package com.pelnenix.bearing.client.eventguide.messaging.viewmodel

import androidx.lifecycle.ViewModel
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecipientListViewModel : ViewModel() {
    private var attendees: List<Attendee> = mutableListOf()
    suspend fun loadAttendeeListItems(attendeeIds: List<String>): List<AttendeeListItem> {
        // Attendees are loaded only once and then reused
        if (attendeeIds.isNotEmpty() && attendees.isEmpty()) {
            withContext(Dispatchers.IO) {
                attendees =
                    SyncObject.findByCriteria(Attendee::class.java, "messaging_id", attendeeIds)
                        .sortedBy {
                            it.fullNameWithSuffix()
                        };
            }
        }

        return attendees.map {
            val builder = AttendeeListItem.Builder()
            builder.fromAttendee(it);
            // Nameless attendees get the hidden-profile label and a drawable avatar.
            if (it.fullNameWithSuffix().isEmpty()) {
                builder.firstName(ApplicationDelegate.getContext().getString(R.string.attendee_detail_hidden_profile_name))
                builder.avatarUrl("drawable://" + R.drawable.icon_tech_user)
                builder.build()
            } else {
                builder.build()
            }
        }
    }
}
