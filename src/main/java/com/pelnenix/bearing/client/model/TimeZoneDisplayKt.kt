/*
 * Builds the SQL that gives each row its event-zone UTC offset. getUtcOffsetsForDates walks the
 * event's days and yields date conditions paired with offsets, covering before, during and after
 * the event. getUtcOffsets turns those pairs into one constant column or into a CASE expression.
 */
@file:JvmName("TimeZoneDisplayKt")

package com.pelnenix.bearing.client.model

import com.pelnenix.util.getSingleQuoted
import com.pelnenix.util.setHourOfDay
import java.util.Calendar
import java.util.Date
import kotlin.time.Duration.Companion.milliseconds

/**
 * The sign is flipped, so a zone at UTC+2 (7,200,000 ms) gives -120.
 */
val Calendar.utcOffsetInMinutes: Int
  get() = (this[Calendar.ZONE_OFFSET] + this[Calendar.DST_OFFSET]).milliseconds.inWholeMinutes.toInt() * -1

fun Event.getUtcOffsetsForDates(): Sequence<Pair<String, Int?>> {
  fun format(dates: ClosedRange<Date>): String {
    val start = this.dateFormatter.format(dates.start).getSingleQuoted()
    val end = this.dateFormatter.format(dates.endInclusive).getSingleQuoted()

    return "date(start_datetime) BETWEEN $start AND $end"
  }

  return sequence {
    // Setting both ends to noon makes each day's offset get read well away from midnight.
    val start = startCalendar.apply {
      setHourOfDay(12)
    }
    val end = endCalendar.apply {
      setHourOfDay(12)
    }
    var offset = start.utcOffsetInMinutes
    var runStart = start.time
    var runEnd = start.time
    var runOffset = offset
    yield(("date(start_datetime) < " + getStartDateString(this@getUtcOffsetsForDates)?.getSingleQuoted()) to offset)

    // Walk day by day; each run of days sharing an offset becomes one range from runStart to runEnd.
    while(start <= end) {
      // For example, offsets of -60 on days 1 to 3 and -120 from day 4 yield days 1..3 with -60
      // here, and days 4..end with -120 after the loop.
      if (offset != runOffset) {
        yield(format(runStart..runEnd) to runOffset)
        runStart = start.time
        runOffset = offset
      }
      runEnd = start.time
      start.add(Calendar.DATE, 1)
      offset = start.utcOffsetInMinutes
    }

    yield(format(runStart..runEnd) to runOffset)
    yield(("date(start_datetime) > " + getEndDateString(this@getUtcOffsetsForDates)?.getSingleQuoted()) to end.utcOffsetInMinutes)
  }
}

fun Event.getUtcOffsets(): String {
  val dates = getUtcOffsetsForDates()
  val dateSets = dates.groupBy { it.second }
  return if (dateSets.size == 1) {
    // With only one distinct offset, every pair shares it, so the first pair gives a plain
    // constant.
    dates.map { (_, utc) -> "'$utc minutes' AS utc_offset" }.first()
  } else {
    dates.joinToString(" ", prefix = "CASE ", postfix = " ELSE '0 minutes' END AS utc_offset") { (date, utc) -> "WHEN $date THEN '$utc minutes'" }
  }
}
