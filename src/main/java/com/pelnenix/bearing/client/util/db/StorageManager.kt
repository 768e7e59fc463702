/*
 * Keeps one open SQLiteDatabase per file name: global.db for the global context, and
 * event_<oid>.db for each event. Each is opened on first use through the application context and
 * reused until that context changes or the event database is closed. The cache lives in a
 * process-wide singleton, and getDatabase and closeEventDatabase are synchronized on it.
 * DatabaseQueryHelper wraps a DBTransaction in a begin/end pair.
 */
package com.pelnenix.bearing.client.util.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.annotation.DBContext
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder
import java.io.File

/** Opens the global database and the databases of the events. */
class StorageManager private constructor() {
    private var context: Context? = null
    private val databases = HashMap<String, SQLiteDatabase>()

    val databaseQueryHelper = DatabaseQueryHelper()

    @Synchronized
    @JvmOverloads
    fun getDatabase(type: DBContext.DBContextType, eventOid: String = Event.getSelectedEventOid()): SQLiteDatabase {
        val current = ApplicationDelegate.getContext()
        // The contexts are compared by identity. A different context forgets all cached handles,
        // so each database is reopened through the new one.
        if (current !== context) {
            databases.clear()
            context = current
        }
        // eventOid is ignored for GLOBAL. Every other type uses that event's own file.
        val name = if (type == DBContext.DBContextType.GLOBAL) "global.db" else "event_$eventOid.db"
        return databases.getOrPut(name) { current.openOrCreateDatabase(name, Context.MODE_PRIVATE, null) }
    }

    fun getEventDatabaseFile(eventOid: String): File =
        ApplicationDelegate.getContext().getDatabasePath("event_$eventOid.db")

    @Synchronized
    fun closeEventDatabase(eventOid: String) {
        // Closes the handle only if one is cached. A later getDatabase reopens the file.
        databases.remove("event_$eventOid.db")?.close()
    }

    inner class DatabaseQueryHelper {
        /** Runs [transaction] in one transaction on the database of [type]; commits when it returns true. */
        fun executeInTransaction(type: DBContext.DBContextType, transaction: DBTransaction): Boolean {
            // No eventOid is passed, so a non-global type always gets the selected event's
            // database.
            val db = getDatabase(type)
            db.beginTransaction()
            try {
                // Without setTransactionSuccessful, endTransaction rolls back. A false return or
                // an exception therefore discards every write. The finally block ends the
                // transaction in both cases.
                return transaction.runWithDb(SQLiteDatabaseHolder(db)).also { if (it) db.setTransactionSuccessful() }
            } finally {
                db.endTransaction()
            }
        }
    }

    companion object {
        private val instance = StorageManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
