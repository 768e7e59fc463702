package com.pelnenix.bearing.client.model

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object SyncDateHelper {
    /** Reads a yyyy-MM-dd date at midnight in [timeZone]; null when it can't be read. */
    @JvmStatic
    fun parseDateOnlyString(date: String, timeZone: TimeZone): Date? = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { this.timeZone = timeZone; isLenient = false }.parse(date)
    } catch (e: ParseException) {
        null
    }
}
