/*
 * Sends the app's messaging requests to the backend over HTTP and turns the replies into channel
 * and subscription models or success flags. Each public method builds its URL with a private
 * helper from a CompassUriBuilder type, then sends a JSON body or query through the shared
 * CompassHttpClient. It then blocks on waitForResponse until the reply arrives. No method throws
 * on failure: failures are logged, and the method returns null or false. The device id from
 * PreferencesHelper goes with the channel, subscription and block requests, but not with carbon
 * copies.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api

import androidx.annotation.WorkerThread

import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.net.NetworkAvailabilityCheck
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.HttpResult
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.CCLogger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PublicanMessagingAPI : MessagingAPI {

    companion object {
        private val TAG = "PublicanMessagingAPI"
    }

    /**
     * Returns null when offline, when any oid is null or empty, when the status is not 200, when a
     * 200 carries no JSON, or when building the body throws JSONException. The worker-thread rule
     * follows from the blocking waitForResponse call.
     */
    @WorkerThread
    override fun requestChannel(userOids: List<String>): MessagingChannel? {
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            return null
        }

        // An empty list passes this check because any() is false on an empty list, so a request
        // with no users is still sent.
        if (userOids.any { it.isNullOrEmpty() }) {
            CCLogger.error(TAG, "requestChannel", "User oid must not be null or empty")
            return null
        }

        val url = buildRequestChannelUrl()

        try {
            val json = JSONObject()
            json.put("user_oids", JSONArray(userOids))
            json.put("device_id", PreferencesHelper.getDeviceId())

            val result: HttpResult = CompassHttpClient.getInstance().put(url, json, null).waitForResponse()
            if (result.statusCode == 200) {
                // A 200 reply that is neither a JSON result nor an ErrorHttpResult falls through
                // to null without a log entry.
                if (result is JsonHttpResult && result.json != null) {
                    return MessagingChannel(result.json)
                } else if (result is ErrorHttpResult) {
                    CCLogger.warn(TAG, "requestChannel", "Failed to request channel, result = $result")
                }
            } else {
                CCLogger.error(TAG, "requestChannel", "Failed to request channel, status = ${result.statusCode}")
            }
        } catch (e: JSONException) {
            CCLogger.error(TAG, "requestChannel", "Failed to request channel. Unable to post user oids.", e)
        }

        return null
    }

    /**
     * This also waits on the calling thread for the reply. Unlike requestChannel it has no
     * JSON-building step, so nothing here is caught.
     */
    override fun getSubscriptions(): MessagingSubscriptions? {
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            return null;
        }

        // This is a GET, so the device id travels as a query parameter instead of in a body.
        val url = buildRequestSubscriptionsUrl()

        val result: HttpResult = CompassHttpClient.getInstance().get(url, null, null).waitForResponse()
        var subscriptions: MessagingSubscriptions? = null

        if (result.statusCode == 200) {
            if (result is JsonHttpResult && result.json != null) {
                subscriptions = MessagingSubscriptions(result.json)
            } else {
                CCLogger.warn(TAG, "getSubscriptions", "Failed to request subscriptions, result = $result")
            }
        } else {
            CCLogger.error(TAG, "getSubscriptions", "Failed to request subscriptions, status = ${result.statusCode}")
        }
        return subscriptions
    }

    /**
     * There is no network check here; an offline call reaches the client and is judged by its
     * result. Success needs both status 200 and a result that is not an ErrorHttpResult, so a 200
     * wrapped as an error still returns false. Unblocking uses the same endpoint with block set to
     * false.
     */
    override fun block(channelOid: String, userOid: String, blocked: Boolean): Boolean {
        val url = buildBlockUrl()

        try {
            val json = JSONObject()
            json.put("channel_oid", channelOid)
            json.put("user_oid", userOid)
            json.put("block", blocked)
            json.put("device_id", PreferencesHelper.getDeviceId())

            val result: HttpResult = CompassHttpClient.getInstance().put(url, json, null).waitForResponse()
            if (result.statusCode != 200 || result is ErrorHttpResult) {
                CCLogger.error(TAG, "block", "Failed to block user = $userOid for channelOid = $channelOid, status = ${result.statusCode}")
                return false
            }
            return true
        } catch (e: JSONException) {
            CCLogger.error(TAG, "block", "Failed to block user = $userOid for channelOid = $channelOid", e)
            return false
        }
    }

    /**
     * This POSTs the message fields exactly as given, including the date string, and success is
     * judged on status 200 alone. No device id is sent.
     */
    override fun carbonCopy(text: String, senderOid: String, senderName: String, receiverOid: String, receiverName: String, sendDate: String): Boolean {
        val url = buildCarbonCopyUrl()

        try {
            val json = JSONObject()
            json.put("text", text)
            json.put("sender_oid", senderOid)
            json.put("sender_name", senderName)
            json.put("receiver_oid", receiverOid)
            json.put("receiver_name", receiverName)
            json.put("send_date", sendDate)

            val result: HttpResult = CompassHttpClient.getInstance().post(url, json, null).waitForResponse()

            if (result.statusCode != 200) {
                CCLogger.error(TAG, "carbonCopy", "Failed to carbon copy message, status = ${result.statusCode}")
                return false
            }
            return true
        } catch (e: JSONException) {
            CCLogger.error(TAG, "carbonCopy", "Failed to carbon copy message", e)
            return false
        }
    }

    private fun buildRequestChannelUrl(): String {
        return CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_CHANNELS).toString()
    }


    private fun buildRequestSubscriptionsUrl(): String {
        val compassUri = CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_SUBSCRIPTIONS)
        compassUri.appendQueryParameter("device_id", PreferencesHelper.getDeviceId())
        val url = compassUri.toString()
        return url
    }

    private fun buildBlockUrl(): String {
        return CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_BLOCK).toString()
    }

    private fun buildCarbonCopyUrl(): String {
        return CompassUriBuilder(CompassUriBuilder.UrlType.V3_MESSAGING_CARBON_COPY).toString()
    }
}
