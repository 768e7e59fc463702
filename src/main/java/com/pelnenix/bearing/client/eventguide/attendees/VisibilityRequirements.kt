/*
 * Builds and runs a four-step request chain for one attendee action. The steps are a login check
 * with a fixed dialog type, a visibility requirement bound to the event, a visibility prompt, and
 * the handler that makes the attendee visible. The handlers are chained in that order before
 * build(), and the single request runs on the built chain.
 */
@file:JvmName("VisibilityRequirements")

package com.pelnenix.bearing.client.eventguide.attendees

import com.pelnenix.bearing.client.util.request.AttendeeVisibilityActionRequest
import com.pelnenix.bearing.client.util.request.RequestBuilder
import com.pelnenix.bearing.client.util.requesthandler.LoginRequiredRequestHandler
import com.pelnenix.bearing.client.util.requesthandler.PromptVisibleRequestHandler
import com.pelnenix.bearing.client.util.requesthandler.RequireVisibleRequestHandler

// Runs the action through the login and attendee visibility checks before handling it.
internal fun handleCheckAttendeeVisibility(eventOid: String?, action: String, attendeeOid: String?) {
    // Without an event id no chain is built; after this check eventOid smart-casts to a non-null
    // String for the handlers below.
    if (eventOid.isNullOrEmpty())
        return

    RequestBuilder().run {
        // Shadows the action parameter: from here on, action is the request object that wraps the
        // original action string.
        val action = AttendeeVisibilityActionRequest(action, attendeeOid)
        chainRequest(
            LoginRequiredRequestHandler().apply {
                loginRequiredDialogType = "sessionSchedulingDialog-general-login-required"
            }
        )
        chainRequest(
            RequireVisibleRequestHandler(eventOid)
        )
        chainRequest(
            PromptVisibleRequestHandler()
        )
        chainRequest(
            HiddenAttendeeOptionsRequestHandler(eventOid)
        )
        build().executeRequest(action)
    }
}
