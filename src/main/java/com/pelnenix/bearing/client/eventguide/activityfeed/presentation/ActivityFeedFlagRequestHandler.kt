/*
 * Handles a flag request in two passes over the same request object: the first shows a
 * confirmation dialog, and the second, once the dialog has responded, sends the flag or unflag
 * call. Neither server call sends a body.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.util.request.Request
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import kotlinx.parcelize.Parcelize

/**
 * Asks to confirm the flag of a feed item, then flags it on the server, or unflags it when the
 * flag already includes the user.
 */
@Parcelize
class ActivityFeedFlagRequestHandler : RequestHandler() {
    override fun executeRequest(request: Request?) {
        // Null, or any other request type, is ignored.
        if (request !is ActivityFeedPostOptionRequest) return
        if (!request.hasDialogResponded()) {
            val builder = DefaultAlertDialogFragment.Builder()
            builder.setTitle(R.string.activity_feed_flag_dialog_title)
            builder.setPositiveButtonText(R.string.activity_feed_flag_dialog_flag_button)
            builder.setNegativeButtonText(R.string.universal_cancel)
            // Handing the dialog this handler and the request lets its confirm button send the
            // request back to executeRequest.
            builder.setPositiveRequestHandler(this)
            builder.setMainRequest(request)
            (ApplicationDelegate.getContext() as ApplicationDelegate).showDialog(builder.build(), DefaultAlertDialogFragment.TAG)
            return
        }
        // DELETE removes a flag that already includes the user, and POST adds one otherwise. The
        // item's oid becomes one encoded segment after the flags path.
        val item = request.flaggableItem
        val url = CompassUriBuilder(CompassUriBuilder.UrlType.V3_ACTIVITY_FEED_FLAG).appendPath(item.oid).toString()
        val client = CompassHttpClient.getInstance()
        (if (item.flagIncludesYou) client.delete(url, null, null) else client.post(url, null, null)).dispatch(null)
    }
}
