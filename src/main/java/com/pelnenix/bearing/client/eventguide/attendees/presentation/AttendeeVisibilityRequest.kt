/*
 * Sends one PUT that marks the signed-in user as visible on an event's attendee list off the main
 * thread, then applies the same change to the stored user. The callback learns of the start on the
 * caller's thread and of the outcome on the main thread.
 */
package com.pelnenix.bearing.client.eventguide.attendees.presentation

import com.cvent.oss.android.util.ThreadUtil
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.util.coroutines.work
import org.json.JSONObject

object AttendeeVisibilityRequest {
    interface IAttendeeVisibilityCallback {
        fun onRequestStart()
        fun onRequestSucceeded()
        fun onRequestFailed()
        fun onRequestCancelled()
    }

    /** Makes the user visible on the event's attendee list, on the server and then locally. */
    @JvmStatic
    fun makeAttendeeVisibleInList(eventOid: String, callback: IAttendeeVisibilityCallback) {
        // onRequestStart runs synchronously, before the work is queued, on whichever thread made
        // the call.
        callback.onRequestStart()
        work("AttendeeVisibility", Dispatchers.IO) {
            val user = User.getInstance()
            val json = JSONObject().put("event_oid", eventOid).put("user_oid", user.oid)
                .put("visible", true).put("device_id", PreferencesHelper.getDeviceId())
            val url = CompassUriBuilder(CompassUriBuilder.UrlType.V3_ATTENDEE_VISIBILITY).toString()
            val result = CompassHttpClient.getInstance().put(url, json, null).waitForResponse()
            // Only status 200 counts as success. Any other code, including other 2xx codes, logs
            // the result and reports failure without touching the local user.
            if (result.statusCode == 200) {
                user.setVisibleOnAttendeeList(true)
                // The local flag is saved only after the server accepts the change, so a failed
                // request leaves the stored user as it was.
                user.save()
                ThreadUtil.runOnMainThread { callback.onRequestSucceeded() }
            } else {
                CCLogger.error("AttendeeVisibilityRequest", "makeAttendeeVisibleInList", "Failed, result = $result")
                ThreadUtil.runOnMainThread { callback.onRequestFailed() }
            }
        }
    }
}
