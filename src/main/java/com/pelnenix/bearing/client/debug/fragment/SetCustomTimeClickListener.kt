package com.pelnenix.bearing.client.debug.fragment

import android.view.View
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.bearing.client.model.Event

/**
 * A Click Listener that stores the picked date and time as the custom time of the selected event.
 *
 * @param fragment The fragment that contains the view that set this OnClickListener.
 */
internal class SetCustomTimeClickListener(
    private val fragment: DebugDateTimePickerFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val oid = Event.getSelectedEventOid()
        // The picked date and time as milliseconds since the epoch, read from the fragment's
        // shared Calendar.
        val timeInMs: Long = fragment.dateTime.timeInMillis

        PreferencesHelper.setUsingCustomTime(oid, timeInMs)

        // Result 1 under request code 42 tells the target that a time was set. The clear listener
        // sends 0.
        fragment.apply {
            // Reports to the target fragment that a custom time was set
            targetFragment?.onActivityResult(42, 1, null)
            dismiss()
        }
    }
}
