/*
 * Fetches the download request of the currently selected event as a flow and passes each emitted
 * request to the synchronization client to force a redownload. Upstream errors are logged instead
 * of thrown, which ends the flow without any redownload.
 */
package com.pelnenix.bearing.client.debug.fragment

import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient
import com.pelnenix.bearing.client.eventguide.sync.downsync.EventDetails
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.util.CCLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * Fetches the download request of the selected event and forces a redownload of its database.
 */
internal class RedownloadSelectedEventBlock : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val selectedEventOid = Event.getSelectedEventOid()
        EventDetails.fetchDownloadRequest(selectedEventOid)
            .catch { e ->
                CCLogger.error("DiagnosticFragment", "onListItemClick", "Error feching event details", e as? Exception)
            }
            .collect {
                // Runs once per emitted request; errors thrown here are below the catch operator,
                // so they propagate to the caller.
                SynchronizationClient.getInstance().forceRedownloadDatabase(it)
            }
    }
}
