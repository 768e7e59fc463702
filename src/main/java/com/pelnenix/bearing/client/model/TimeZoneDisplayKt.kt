@file:JvmName("TimeZoneDisplayKt")

package com.pelnenix.bearing.client.model

import com.pelnenix.util.getSingleQuoted
import com.pelnenix.util.setHourOfDay
import java.util.Calendar
import java.util.Date
import kotlin.time.Duration.Companion.milliseconds

val Calendar.utcOffsetInMinutes: Int
  get() = (this[Calendar.ZONE_OFFSET] + this[Calendar.DST_OFFSET]).milliseconds.inWholeMinutes.toInt() * -1

fun Event.getUtcOffsetsForDates(): Sequence<Pair<String, Int?>> {
  fun format(dates: ClosedRange<Date>): String {
    val start = this.dateFormatter.format(dates.start).getSingleQuoted()
    val end = this.dateFormatter.format(dates.endInclusive).getSingleQuoted()

    return "date(start_datetime) BETWEEN $start AND $end"
  }

  return sequence {
    val start = startCalendar.apply {
      setHourOfDay(12)
    }
    val end = endCalendar.apply {
      setHourOfDay(12)
    }
    var lastOffset = start.utcOffsetInMinutes
    var current = start.time
    var firstDate = start.time
    var firstOffset = lastOffset
    yield(("date(start_datetime)" + " < " + getStartDateString(this@getUtcOffsetsForDates)?.getSingleQuoted()) to lastOffset)

    // Walk day by day; each run of days sharing an offset becomes one range from current to firstDate.
    while(start <= end) {
      if (lastOffset != firstOffset) {
        yield(format(current..firstDate) to firstOffset)
        current = start.time
        firstOffset = lastOffset
      }
      firstDate = start.time
      start.add(Calendar.DATE, 1)
      lastOffset = start.utcOffsetInMinutes
    }

    yield(format(current..firstDate) to firstOffset)
    yield(("date(start_datetime)" + " > " + getEndDateString(this@getUtcOffsetsForDates)?.getSingleQuoted()) to end.utcOffsetInMinutes)
  }
}

fun Event.getUtcOffsets(): String {
  val dates = getUtcOffsetsForDates()
  val dateSets = dates.groupBy { it.second }
  return if (dateSets.size == 1) {
    dates.map { (_, utc) -> "'$utc minutes' AS utc_offset" }.first()
  } else {
    dates.joinToString(" ", prefix = "CASE ", postfix = " ELSE '0 minutes' END AS utc_offset") { (date, utc) -> "WHEN $date THEN '$utc minutes'" }
  }
}
