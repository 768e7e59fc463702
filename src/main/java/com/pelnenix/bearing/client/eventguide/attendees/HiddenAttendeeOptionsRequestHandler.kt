package com.pelnenix.bearing.client.eventguide.attendees

import android.os.Parcel
import android.os.Parcelable
import com.pelnenix.bearing.client.eventguide.attendees.presentation.AttendeeVisibilityRequest
import com.pelnenix.bearing.client.util.request.AttendeeVisibilityActionRequest
import com.pelnenix.bearing.client.util.request.Request
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler
import kotlinx.parcelize.Parcelize

@Parcelize
internal class HiddenAttendeeOptionsRequestHandler(private val eventOid: String) : RequestHandler(), Parcelable {
    override fun executeRequest(request: Request?) {
        if (request is AttendeeVisibilityActionRequest) {
            AttendeeVisibilityRequest.makeAttendeeVisibleInList(
                eventOid,
                request as AttendeeVisibilityRequest.IAttendeeVisibilityCallback
            )
        }
    }
}
