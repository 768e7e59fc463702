package com.pelnenix.bearing.client.util.requesthandler

import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.util.request.AttendeeVisibilityActionRequest
import com.pelnenix.bearing.client.util.request.Request
import kotlinx.parcelize.Parcelize

/**
 * When a visibility action is requested, but the user is not considered publicly visible, runs the
 * next request handler to prompt the user to become visible.  If the user is visible, the original
 * request succeeds.
 */
@Parcelize
class RequireVisibleRequestHandler(private val eventOid: String): RequestHandler() {
    override fun executeRequest(request: Request?) {
        // Other request types are ignored, and no callback is fired for them.
        if (request !is AttendeeVisibilityActionRequest) return
        val user = User.getInstance()
        // Visibility is checked only for this handler's event.
        if (user.isVisibleOnAttendeeList(eventOid)) {
            request.onRequestSucceeded()
        } else {
            // These type strings must stay in step with the list in PromptVisibleRequestHandler.
            if (!Event.isFeatureEnabled(Event.Feature.GROUP_MESSAGING)
                    && (request.type == "com.pelnenix.visibilitySendMessage"
                            || request.type == "com.pelnenix.visibilityComposeMessage"
                            || request.type == "com.pelnenix.visibilityEnableTextBox")) {
                // Without group messaging, messaging actions go ahead without requiring visibility.
                request.onRequestSucceeded()
            } else {
                // The request is not marked succeeded here; the next handler decides what happens
                // to it.
                runNextRequestHandler(request)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
