/*
 * Wraps the database handed to a DBTransaction and forwards yieldIfContendedSafely to it.
 */
package com.pelnenix.bearing.client.util.db.database

import android.database.sqlite.SQLiteDatabase

class SQLiteDatabaseHolder(val database: SQLiteDatabase) {
    fun yieldIfContendedSafely(): Boolean = database.yieldIfContendedSafely()
}
