package com.pelnenix.bearing.client.util.db

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder

/** Work done inside one database transaction; true commits it. */
interface DBTransaction {
    fun runWithDb(db: SQLiteDatabaseHolder): Boolean
}
