/*
 * Builds an event's notifications URL, with the event oid as a path segment and since as a query
 * parameter, and hands it to stringRequestAsFlow.
 */
package com.pelnenix.bearing.client.notifications

import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import kotlinx.coroutines.flow.Flow

/** The request for an event's notifications since a date. */
internal object NotificationsRequest {
    fun buildUrl(eventOid: String, since: String?): String =
        CompassUriBuilder(CompassUriBuilder.UrlType.V1_NOTIFICATIONS)
            .appendPath(eventOid)
            .appendQueryParameter("since", since)
            .toString()

    fun fetch(url: String): Flow<String> = stringRequestAsFlow(url)
}
