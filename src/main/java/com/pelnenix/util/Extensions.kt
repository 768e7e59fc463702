package com.pelnenix.util

import android.database.Cursor
import java.util.Calendar

/** Quotes this string as an SQL string literal. */
fun String.getSingleQuoted(): String = "'" + replace("'", "''") + "'"

/** Sets the hour of the day and clears the smaller fields. */
fun Calendar.setHourOfDay(hour: Int) {
    set(Calendar.HOUR_OF_DAY, hour)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** The cursor at each of its rows in turn. */
fun Cursor.asSequence(): Sequence<Cursor> = generateSequence { if (moveToNext()) this else null }

/** The string of the named column, or null when the column is missing or null. */
fun Cursor.getStringOrNull(columnName: String): String? =
    getColumnIndex(columnName).takeIf { it >= 0 && !isNull(it) }?.let { getString(it) }
