/*
 * A Parcelable request that reports the progress of an attendee-visibility action through local
 * broadcasts. On start it broadcasts a start-spinner intent. On success it broadcasts an intent
 * whose action is type, with the oid attached when one is present. On failure it broadcasts a
 * finish-spinner intent, and cancellation sends nothing.
 */
package com.pelnenix.bearing.client.util.request

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.attendees.presentation.AttendeeVisibilityRequest
import kotlinx.parcelize.Parcelize

@Parcelize
class AttendeeVisibilityActionRequest(val type: String, private val oid: String?) : Request(), AttendeeVisibilityRequest.IAttendeeVisibilityCallback {
    /**
     * Built anew on each read. For example, type "com.pelnenix.visibilitySendMessage" with oid
     * "a1" gives that action with extra visibleMessageOid = "a1", while a null or empty oid adds
     * no extra.
     */
    private val actionIntent: Intent
        get() {
            val actionIntent = Intent(type)
            if (!oid.isNullOrEmpty()) {
                actionIntent.putExtra("visibleMessageOid", oid)
            }

            return actionIntent
        }

    override fun onRequestStart() {
        val intent = Intent("com.pelnenix.visibilityStartSpinner")
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)
    }

    override fun onRequestSucceeded() {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                .sendBroadcast(actionIntent)
    }

    override fun onRequestFailed() {
        val intent = Intent("com.pelnenix.visibilityFinishSpinner")
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)
    }

    override fun onRequestCancelled() {}

    /**
     * Returning 0 marks the parcel as holding no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
