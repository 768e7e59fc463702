/*
 * Each builder starts from the stored server URL with the type's path appended as already-encoded
 * segments. Callers then add path segments and query parameters before reading the result with
 * toString or buildUpon.
 */
package com.pelnenix.bearing.client.global.service

import android.net.Uri
import com.pelnenix.bearing.client.global.helper.PreferencesHelper

/** Builds the URLs of the Compass API on the base URL of the settings. */
class CompassUriBuilder(type: UrlType) {
    enum class UrlType(val path: String) {
        EVENT_DETAILS_V2("v2/events"),
        V3_MESSAGING_CHANNELS("v3/messaging/channels"),
        V3_MESSAGING_SUBSCRIPTIONS("v3/messaging/subscriptions"),
        V3_MESSAGING_BLOCK("v3/messaging/block"),
        V3_MESSAGING_CARBON_COPY("v3/messaging/carbon_copy"),
        V3_ACTIVITY_FEED_POST("v3/activity_feed/posts"),
        V3_ACTIVITY_FEED_FLAG("v3/activity_feed/flags"),
        V3_ATTENDEE_VISIBILITY("v3/attendees/visibility"),
        V1_NOTIFICATIONS("v1/notifications"),
        V1_NOTIFICATIONS_SUBSCRIBE("v1/notifications/subscribe")
    }

    /**
     * The base URL is read once, when the builder is made, so later changes to the server setting
     * do not affect it.
     */
    private val builder: Uri.Builder = Uri.parse(PreferencesHelper.getServerUrl()).buildUpon().appendEncodedPath(type.path)

    /**
     * appendPath encodes the segment, so a slash inside it stays within one segment, unlike
     * appendEncodedPath.
     */
    fun appendPath(segment: String) = apply { builder.appendPath(segment) }

    fun appendEncodedPath(segment: String) = apply { builder.appendEncodedPath(segment) }

    fun appendQueryParameter(key: String, value: String?) = apply { builder.appendQueryParameter(key, value) }

    /**
     * Returns a new builder from a snapshot, so changes to it leave this builder unchanged.
     */
    fun buildUpon(): Uri.Builder = builder.build().buildUpon()

    override fun toString() = builder.build().toString()
}
