/*
 * A read-only provider over the per-event databases. A URI from buildEntityUri names an event oid
 * and an entity. The event record is looked up and its database is opened through StorageManager.
 * The rows come from whatever the event's time zone strategy gives as the FROM clause for that
 * entity. The cursor is registered for change notifications on the query URI. Insert, update,
 * delete and getType do nothing.
 */
package com.pelnenix.bearing.client.util.db

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import com.pelnenix.bearing.client.annotation.DBContext
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.model.TimeZoneDisplay

/**
 * Serves the rows of an event's database as content://com.pelnenix.bearing.provider/{eventOid}/{entity},
 * in the time zone that the event's display type picks.
 */
class EventContentProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val (eventOid, entity) = uri.pathSegments
        // An unknown event gives a null cursor, not an empty one.
        val event = SyncObject.findFirstByField(Event::class.java, "oid", eventOid) ?: return null
        val db = StorageManager.getInstance().getDatabase(DBContext.DBContextType.EVENT, eventOid)
        // The strategy's string is used as-is as the FROM clause, and groupBy and having are null.
        return SQLiteQueryBuilder()
            .apply { tables = TimeZoneDisplay.getTimeZoneStrategy(event).getTableOrSubquery(entity) }
            .query(db, projection, selection, selectionArgs, null, null, sortOrder)
            .apply { setNotificationUri(context!!.contentResolver, uri) }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    /**
     * Writes are not supported: delete and update report zero rows changed.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "com.pelnenix.bearing.provider"

        @JvmStatic
        fun buildEntityUri(eventOid: String, entity: String): Uri.Builder =
            Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(eventOid).appendPath(entity)
    }
}
