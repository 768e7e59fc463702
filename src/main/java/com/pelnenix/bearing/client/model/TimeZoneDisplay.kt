/*
 * Decides, for each event, whether times show in the event's zone or the device's zone, using a
 * display type kept in preferences under the event oid. The same decision picks the query
 * strategy, the zone and the calendar used for display. Local time applies only when the event's
 * adjustable time zone feature is on and the stored type is LOCAL.
 */
package com.pelnenix.bearing.client.model

import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

object TimeZoneDisplay {
  @JvmStatic
  fun getTimeZoneStrategy(event: Event): TimeZoneQueryStrategy {
    return if (getUseLocalTime(event)) LocalTimeZoneQueryStrategy(
      event
    ) else EventTimeZoneQueryStrategy(
      event
    )
  }

  @JvmStatic
  fun setTimeZoneDisplayType(eventOid: String, displayType: DisplayType) {
    PreferencesHelper.setEventTimeZoneDisplayType(eventOid, displayType)
  }

  @JvmStatic
  fun hasTimeZoneDisplayTypeBeenSet(eventOid: String): Boolean {
    return PreferencesHelper.getEventTimeZoneDisplayType(eventOid) != null
  }

  @JvmStatic
  fun getTimeZoneDisplayType(eventOid: String): DisplayType {
    // An unset type reads as EVENT, so only hasTimeZoneDisplayTypeBeenSet can tell unset apart
    // from EVENT.
    return PreferencesHelper.getEventTimeZoneDisplayType(eventOid) ?: DisplayType.EVENT
  }

  /**
   * True only when the adjustable time zone feature is enabled for the event
   * and the stored display type is local time.
   */
  @JvmStatic
  fun getUseLocalTime(event: Event): Boolean {
    if (isTimeZoneDisplayEnabled(event)) {
      return getTimeZoneDisplayType(event.oid) == DisplayType.LOCAL
    }
    return false
  }

  @JvmStatic
  fun isTimeZoneDisplayEnabled(event: Event): Boolean {
    return event.featureEnabled(Event.Feature.ATTENDEE_ADJUSTABLE_TIMEZONE)
  }

  @JvmStatic
  fun getPreferredTimeZone(event: Event?): TimeZone? {
    return if (event != null) {
      if (getUseLocalTime(event)) TimeZone.getDefault() else event.timeZone()
    } else null
  }

  @JvmStatic
  fun applyTimeZoneOffset(cal: Calendar, event: Event): Calendar? {
    if (getUseLocalTime(event)) {
      // Copies the instant into a calendar in the device zone, so its fields read as local time
      // while the moment stays the same.
      val localTimeCal = GregorianCalendar(TimeZone.getDefault())
      localTimeCal.timeInMillis = cal.timeInMillis
      return localTimeCal
    }
    return cal
  }

  enum class DisplayType {
    EVENT, LOCAL;

    /**
     * Gives "event" or "local".
     */
    val metricsType: String
      get() = toString().lowercase()
  }
}
