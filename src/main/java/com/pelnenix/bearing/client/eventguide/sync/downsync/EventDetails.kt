/*
 * Fetches one event's details from the server and turns them into an event download request,
 * delivered as a Flow. The URL is the event-details endpoint with the event oid appended. Each
 * emitted response has its "event" object parsed into an Event. That Event's encryption key and
 * database URL, along with the raw JSON, then go into the request.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync

import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.asFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal object EventDetails {
    fun fetchDownloadRequest(
        eventOid: String
    ): Flow<EventDownloadRequest> {

        // An empty oid throws IllegalArgumentException here, before any URL is built or request is
        // made.
        require(eventOid.isNotEmpty()) { "eventOid must be non-empty" }

        val url = CompassUriBuilder(CompassUriBuilder.UrlType.EVENT_DETAILS_V2)
            .apply { appendEncodedPath(eventOid) }
            .toString()

        val eventDetail = CompassHttpClient.getInstance().get(url, null, null).asFlow()

        return eventDetail
            .map {
                val eventJSON = it.getJSONObject("event")
                val event = Event.fromJSON(eventJSON)

                EventDownloadRequest.Builder(event.oid).apply {
                    packageEncryptionKey(event.packageEncryptionKey)
                    databaseUrl(event.databaseUrl)
                    taskType(4)
                    eventJSON(eventJSON)
                }.build()
            }
    }
}
