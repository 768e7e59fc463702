/*
 * Replaces an event's local database with a fresh download. The file is fetched next to the
 * current one, the open database is closed, the download is renamed over the old file, and
 * observers of the event's content are notified. One shared instance is created eagerly and
 * reached through getInstance.
 */
package com.pelnenix.bearing.client.eventguide.sync

import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.bearing.client.util.db.StorageManager
import java.net.URL

class SynchronizationClient private constructor() {
    /** Downloads the event's database from its URL and installs it in place of the current one. */
    fun forceRedownloadDatabase(request: EventDownloadRequest) {
        val storageManager = StorageManager.getInstance()
        val file = storageManager.getEventDatabaseFile(request.eventOid)
        // Writing to a separate .download file keeps the installed database intact during the
        // transfer, so a transfer that throws leaves the old file in place.
        val download = java.io.File(file.path + ".download")
        file.parentFile?.mkdirs()
        URL(request.databaseUrl).openStream().use { input -> download.outputStream().use { input.copyTo(it) } }
        // The database is closed before the rename so that no open handle points at the file being
        // replaced.
        storageManager.closeEventDatabase(request.eventOid)
        if (!download.renameTo(file)) {
            download.delete()
            throw java.io.IOException("Unable to install the database of ${request.eventOid}")
        }
        ApplicationDelegate.getContext().contentResolver
            .notifyChange(EventContentProvider.buildEntityUri(request.eventOid, "").build(), null)
    }

    companion object {
        private val instance = SynchronizationClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
