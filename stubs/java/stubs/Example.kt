/*
 * The README's run: starts the stand-in servers and, under Robolectric, opens the new-message picker
 * on attendees it saves, searches for one, and prints what the screen shows.
 */
package stubs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.messaging.util.MessagingHelper
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val compass = CompassServer("stubs/compass-data.json")
        val pubnub = PubNubServer()
        RuntimeEnvironment.getApplication().getSharedPreferences("bearing", Context.MODE_PRIVATE).edit()
            .putString("serverUrl", compass.baseUrl).putString("pubnubOrigin", pubnub.origin).commit()
        println("Compass stand-in at ${compass.baseUrl}, PubNub stand-in at ${pubnub.origin}")

        PreferencesHelper.setSelectedEventOid("E1")
        Event().apply { setOid("E1"); put("time_zone", "America/New_York"); put("start_date", "2026-03-07"); put("end_date", "2026-03-09"); put("features", "messaging"); save() }
        User().apply { setOid("U1"); ident = "ident-U1"; save() }
        for ((oid, first, last) in listOf(Triple("A2", "Alice", "Adams"), Triple("A3", "Bob", "Brown"), Triple("A4", "Bea", "Bonnet"))) {
            Attendee().apply { setOid(oid); put("first_name", first); put("last_name", last); put("messaging_id", "M$oid"); save() }
        }

        val home = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity::class.java).setup().get()
        MessagingHelper.openGroupMessagePicker(home, "MA2")
        val picker = Robolectric.buildActivity(com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity::class.java,
            shadowOf(home).nextStartedActivity).setup().get()
        picker.requireViewById<EditText>(R.id.search_text).setText("b")
        val list = picker.requireViewById<RecyclerView>(R.id.recycler_list).apply { measure(0, 0); layout(0, 0, 480, 800) }

        println("Title: ${picker.title}")
        val chips = picker.requireViewById<ViewGroup>(R.id.attendee_chips)
        println("Recipients: " + (0 until chips.childCount).joinToString { (chips.getChildAt(it) as TextView).text })
        println("Search: ${picker.requireViewById<EditText>(R.id.search_text).text}")
        println("Results: " + (0 until list.adapter!!.itemCount).joinToString {
            list.findViewHolderForAdapterPosition(it)!!.itemView.requireViewById<TextView>(R.id.attendee_name).text
        })
        println("Next enabled: " + shadowOf(picker).optionsMenu.findItem(R.id.action_next).actionView!!.isEnabled)
        println("Help shown: " + (picker.requireViewById<View>(R.id.empty_state_text).visibility == View.VISIBLE))
        compass.stop()
        pubnub.stop()
    }
}
