/*
 * Parcelable request handler that is chained last by handleCheckAttendeeVisibility. For an
 * AttendeeVisibilityActionRequest it asks AttendeeVisibilityRequest to make the attendee visible
 * in the list of the event given at construction.
 */
package com.pelnenix.bearing.client.eventguide.attendees

import com.pelnenix.bearing.client.eventguide.attendees.presentation.AttendeeVisibilityRequest
import com.pelnenix.bearing.client.util.request.AttendeeVisibilityActionRequest
import com.pelnenix.bearing.client.util.request.Request
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler
import kotlinx.parcelize.Parcelize

@Parcelize
internal class HiddenAttendeeOptionsRequestHandler(private val eventOid: String) : RequestHandler() {
    override fun executeRequest(request: Request?) {
        // Any other request type is dropped without action.
        if (request is AttendeeVisibilityActionRequest) {
            AttendeeVisibilityRequest.makeAttendeeVisibleInList(
                eventOid,
                request
            )
        }
    }
}
