/*
 * Hosts the message recipient picker fragment and passes the intent's extras to it unchanged as
 * its arguments. The companion's intent carries the picker type by enum name, the oids to exclude,
 * and the oids of attendees already chosen.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity

/** Shows the attendee picker of the type in its intent. */
class AttendeePickerActivity : BaseDrawerOrBottomNavActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would create a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, MessageRecepientPickerFragment().apply { arguments = intent.extras })
                .commitNow()
        }
    }

    companion object {
        @JvmStatic
        fun buildAttendeePickerIntent(
            context: Context,
            type: AttendeePickerViewModel.Type,
            excludedOids: Array<String>,
            attendees: ArrayList<Attendee>
        ): Intent = Intent(context, AttendeePickerActivity::class.java)
            .putExtra("type", type.name)
            .putExtra("excludedOids", excludedOids)
            .putExtra("preselectedOids", attendees.map { it.oid }.toTypedArray())
    }
}
