/*
 * Turns a schedule day label into a noon Date and uses it to choose the time zone header text for
 * an event. Setting either the event or the label recomputes selectedDate, so the header follows
 * both. The header shows a local-time label when the event's display type is local. Otherwise it
 * shows the event zone's long name, picking the daylight or standard form for the selected date.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.ViewModel
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.SyncDateHelper
import com.pelnenix.bearing.client.model.TimeZoneDisplay
import com.pelnenix.util.setHourOfDay
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@Keep
open class TimeZoneViewModel(event: Event) : ViewModel() {
    var event: Event = event
        set(value) {
            field = value
            // Reassigning the event recomputes the date, so the before-event and after-event
            // labels follow the new event's start and end.
            selectedDateValue?.let { updateSelectedDate(it) }
        }

    var selectedDateValue: String? = null
        set(value) {
            field = value
            if (value != null) {
                updateSelectedDate(value)
            }
        }

    /**
     * Stays null until a non-null label is set, and becomes null again when a label parses to no
     * date; the event-zone header is then null too.
     */
    open var selectedDate: Date? = null

    val isTimeZoneAdjustmentEnabled: Boolean
        get() = TimeZoneDisplay.isTimeZoneDisplayEnabled(event)

    fun shouldDisplayHeader(): Boolean =
        event.featureEnabled(Event.Feature.ATTENDEE_ADJUSTABLE_TIMEZONE)

    val preferredTimeZone: TimeZone
        get() = TimeZoneDisplay.getPreferredTimeZone(event) ?: TimeZone.getDefault()

    /**
     * Shows the local time zone label when the display type is local,
     * otherwise the event's time zone name for the selected date.
     */
    open val timeZoneHeaderText: String?
        get() {
            val context = ApplicationDelegate.getContext()
            val type = TimeZoneDisplay.getTimeZoneDisplayType(event.oid)
            return if (type == TimeZoneDisplay.DisplayType.LOCAL) {
                context.getString(R.string.schedule_time_zone_local_label_title)
            } else {
                getEventTimeZoneHeaderText(context, selectedDate)
            }
        }

    fun getEventTimeZoneHeaderText(
        context: Context,
        date: Date?
    ): String? {
        val timeZone = event.timeZone()
        // The daylight flag picks the summer or winter long name for the date; a null date gives
        // null header text.
        val abbreviation = if (date != null) timeZone.getDisplayName(
            timeZone.inDaylightTime(date),
            TimeZone.LONG
        ) else null
        return abbreviation?.let {
            context.getString(R.string.schedule_time_zone_label_title, it)
        }
    }

    private fun updateSelectedDate(selectedDateValue: String) {
        val context = ApplicationDelegate.getContext()
        selectedDate = when {
            // The before-event label maps to noon on the day before the event starts; the
            // after-event label maps to noon on the day after it ends.
            selectedDateValue == context.getString(R.string.schedule_schedule_before_event) -> {
                event.startCalendar.apply {
                    add(Calendar.DATE, -1)
                    // Noon leaves twelve hours on either side, so moderate zone offsets keep the
                    // instant on the same calendar day.
                    setHourOfDay(12)
                }.time
            }
            selectedDateValue == context.getString(R.string.schedule_schedule_after_event) -> {
                event.endCalendar.apply {
                    add(Calendar.DATE, 1)
                    setHourOfDay(12)
                }.time
            }
            else -> SyncDateHelper.parseDateOnlyString(selectedDateValue, preferredTimeZone)
                ?.let { date ->
                    Calendar.getInstance(preferredTimeZone)
                        .apply { time = date }.apply { setHourOfDay(12) }.time
                }
        }
    }
}
