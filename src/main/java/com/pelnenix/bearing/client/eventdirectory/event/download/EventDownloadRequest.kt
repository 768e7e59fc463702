/*
 * Carries everything needed to download one event's database between components as a Parcelable.
 * The JSONObject field is written through JSONParceler because JSONObject is not Parcelable
 * itself.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith
import org.json.JSONObject

/** What is needed to download an event's database. */
@Parcelize
class EventDownloadRequest(
    val eventOid: String,
    val packageEncryptionKey: String?,
    val databaseUrl: String?,
    val taskType: Int,
    val eventJSON: @WriteWith<JSONParceler> JSONObject?
) : Parcelable {
    /**
     * Only the event oid is required; every other field stays null, or 0 for the task type, until
     * its setter is called.
     */
    class Builder(private val eventOid: String) {
        private var packageEncryptionKey: String? = null
        private var databaseUrl: String? = null
        private var taskType = 0
        private var eventJSON: JSONObject? = null

        fun packageEncryptionKey(key: String?) = apply { packageEncryptionKey = key }
        fun databaseUrl(url: String?) = apply { databaseUrl = url }
        fun taskType(type: Int) = apply { taskType = type }
        fun eventJSON(json: JSONObject?) = apply { eventJSON = json }
        fun build() = EventDownloadRequest(eventOid, packageEncryptionKey, databaseUrl, taskType, eventJSON)
    }
}
