/*
 * Holds the few attendee fields a list row shows, built either from a stored Attendee or one field
 * at a time.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.model

import com.pelnenix.bearing.client.model.Attendee

/** A row of an attendee list. */
class AttendeeListItem(val oid: String?, val firstName: String?, val lastName: String?, val avatarUrl: String?) {
    /**
     * Null names are dropped before joining, so a first name "Ana" with no last name gives "Ana",
     * and two null names give an empty string.
     */
    val displayName: String get() = listOfNotNull(firstName, lastName).joinToString(" ").trim()

    class Builder {
        private var oid: String? = null
        private var firstName: String? = null
        private var lastName: String? = null
        private var avatarUrl: String? = null

        // Copies the oid and names but not an avatar, so avatarUrl must be set separately. A later
        // firstName call replaces the copied first name.
        fun fromAttendee(attendee: Attendee) = apply {
            oid = attendee.oid
            firstName = attendee.firstName
            lastName = attendee.lastName
        }

        fun firstName(firstName: String?) = apply { this.firstName = firstName }
        fun avatarUrl(avatarUrl: String?) = apply { this.avatarUrl = avatarUrl }
        fun build() = AttendeeListItem(oid, firstName, lastName, avatarUrl)
    }
}
