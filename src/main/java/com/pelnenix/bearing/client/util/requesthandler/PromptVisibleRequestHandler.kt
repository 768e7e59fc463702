/*
 * Handles an AttendeeVisibilityActionRequest by showing a dialog that asks the user to change
 * their hidden profile. The request's type chooses the body text. The positive button passes
 * control to successorRequest, with the original request attached so that later handlers can act
 * on it.
 */
package com.pelnenix.bearing.client.util.requesthandler

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.util.request.AttendeeVisibilityActionRequest
import com.pelnenix.bearing.client.util.request.Request
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment
import kotlinx.parcelize.Parcelize

@Parcelize
class PromptVisibleRequestHandler: RequestHandler() {
    override fun executeRequest(request: Request?) {
        showMessagingVisibilityDialog(request)
    }

    private fun showMessagingVisibilityDialog(mainRequest: Request?) {
        // Any other request type returns without showing a dialog and without calling any of the
        // request's callbacks.
        if (mainRequest !is AttendeeVisibilityActionRequest) return

        // The three messaging types get the messaging body. Every other type, such as
        // "com.pelnenix.visibilityStartSpinner", falls to the activity-feed body.
        val bodyResource: Int = when (mainRequest.type) {
            "com.pelnenix.visibilityEnableTextBox",
            "com.pelnenix.visibilityComposeMessage",
            "com.pelnenix.visibilitySendMessage" ->
                R.string.messaging_hidden_profile_update_body
            else ->
                R.string.activity_feed_hidden_profile_update_body
        }

        // Throws ClassCastException if the application context is not an ApplicationDelegate.
        val delegate = ApplicationDelegate.getContext() as ApplicationDelegate
        val builder = DefaultAlertDialogFragment.Builder()
        builder.setTitle(R.string.activity_feed_hidden_profile_update_title)
        builder.setMessage(bodyResource)
        builder.setPositiveButtonText(R.string.attendees_list_hidden_profile_banner_button)
        builder.setNegativeButtonText(R.string.universal_cancel)
        builder.setPositiveRequestHandler(successorRequest)
        // Attaches the original request to the dialog so that it goes along with the positive
        // handler.
        builder.setMainRequest(mainRequest)
        delegate.showDialog(builder.build(), DefaultAlertDialogFragment.TAG)
    }

    override fun describeContents(): Int {
        return 0
    }
}
