/*
 * A dialog that edits one Calendar, dateTime, through a date picker and a time picker. The date
 * picker starts on dateTime's current day, and each change writes year, month and day back into
 * it. The time picker writes hour and minute. The set and clear buttons each get a listener built
 * with this fragment, so a tap can read dateTime as the user left it.
 */
package com.pelnenix.bearing.client.debug.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import com.pelnenix.bearing.R
import java.util.Calendar

/** Picks the date and time that the selected event uses as its custom time. */
class DebugDateTimePickerFragment : DialogFragment() {
    /**
     * It starts at the moment the fragment is made, and the pickers change only date, hour and
     * minute, so seconds and milliseconds keep their value from creation.
     */
    val dateTime: Calendar = Calendar.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.debug_date_time_picker, container, false)
        // DatePicker and Calendar both count months from zero, so the month passes between them
        // unchanged.
        view.requireViewById<DatePicker>(R.id.date_picker).init(
            dateTime[Calendar.YEAR], dateTime[Calendar.MONTH], dateTime[Calendar.DAY_OF_MONTH]
        ) { _, year, month, day -> dateTime.set(year, month, day) }
        view.requireViewById<TimePicker>(R.id.time_picker).setOnTimeChangedListener { _, hour, minute ->
            dateTime.set(Calendar.HOUR_OF_DAY, hour)
            dateTime.set(Calendar.MINUTE, minute)
        }
        view.requireViewById<View>(R.id.set_button).setOnClickListener(SetCustomTimeClickListener(this))
        view.requireViewById<View>(R.id.clear_button).setOnClickListener(ClearCustomTimeClickListener(this))
        return view
    }
}
