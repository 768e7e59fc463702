package com.pelnenix.util.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtility {
    /** Formats [date] in UTC as the REST API's date-time parameters expect it. */
    @JvmStatic
    fun formatDatetimeForRESTURL(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(date)
}
