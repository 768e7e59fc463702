package com.pelnenix.bearing.client.debug.fragment

import android.view.View
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.bearing.client.model.Event

/**
 * A Click Listener that clears the custom time of the selected event.
 *
 * @param fragment The fragment that contains the view that set this OnClickListener.
 */
internal class ClearCustomTimeClickListener(
    private val fragment: DebugDateTimePickerFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val oid = Event.getSelectedEventOid()

        // Zero stands for no custom time. SetCustomTimeClickListener stores the picked millis
        // through the same call.
        PreferencesHelper.setUsingCustomTime(oid, 0L)

        // 42 is the request code both listeners send. Result 0 tells the target about a clear, and
        // 1 about a set.
        fragment.apply {
            // Reports to the target fragment that the custom time was cleared
            targetFragment?.onActivityResult(42, 0, null)
            dismiss()
        }
    }
}
