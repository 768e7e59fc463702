/*
 * Robolectric tests of messaging. They cover the messaging API against a local Compass test
 * server, MessagingHelper's channel lookup online and offline and its group-picker intent, the
 * attendee picker from search to result, the recipient list fragment, and PubnubManager
 * publishing, receiving, fetching history and resubscribing against a local PubNub test server.
 * Every test starts with the server running, an event selected and a user signed in.
 */
package com.pelnenix.bearing

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingApiFactory
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingCredentials
import com.pelnenix.bearing.client.eventguide.messaging.callback.SubPnCallback
import com.pelnenix.bearing.client.eventguide.messaging.model.Message
import com.pelnenix.bearing.client.eventguide.messaging.service.PubnubManager
import com.pelnenix.bearing.client.eventguide.messaging.util.MessagingHelper
import com.pelnenix.bearing.client.eventguide.messaging.view.fragment.RecipientListFragment
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.enums.PNStatusCategory
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNHistoryResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.PubNubServer

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    /**
     * Started per test instance. Its carbonCopies list records each carbon copy the server
     * accepts.
     */
    private val compass = startCompass()

    /**
     * Runs after the compass property is initialised, because Kotlin runs property initialisers
     * and init blocks in declaration order. The server is therefore up before the event is
     * selected and the user signs in.
     */
    init {
        selectEvent()
        signIn()
    }

    @Test
    fun messagingApiTalksToTheServer() {
        val api = MessagingApiFactory.createMessagingAPI()
        // Requests the channel for users MA2 and U1. Its users come back in the order requested.
        val channel = background { api.requestChannel(listOf("MA2", "U1")) }!!
        assertEquals(listOf("MA2", "U1"), channel.users.map { it.oid })
        assertTrue(background { api.block(channel.name, "MA2", true) })
        // Asking again with the two users swapped must still return the channel MA2 has just
        // blocked.
        assertTrue(background { api.requestChannel(listOf("U1", "MA2")) }!!.isBlockedBy("MA2"))
        // The only subscribed channel is the one requested above.
        assertEquals(setOf(channel.name), background { api.getSubscriptions() }!!.readChannels().keys)
        // The call sends a message text, the recipient's oid and name, the sender's oid and name,
        // and a time stamp. The server must record exactly one copy.
        assertTrue(background { api.carbonCopy("hi", "U1", "Una", "MA2", "Al", "2026-03-07") })
        assertEquals(1, compass.carbonCopies.size)

        // Failures give false or null rather than throwing: empty text, an unknown channel, a
        // blank user oid, and every call made while offline.
        assertFalse(background { api.carbonCopy("", "U1", "Una", "MA2", "Al", "2026-03-07") })
        assertFalse(background { api.block("channel-none", "MA2", true) })
        assertNull(background { api.requestChannel(listOf("", "U1")) })
        setOnline(false)
        assertNull(background { api.requestChannel(listOf("MA2", "U1")) })
        assertNull(background { api.getSubscriptions() })
    }

    @Test
    fun helperFindsTheChannelOnlineAndOffline() {
        // The returned Bundle holds the channel name, the other users and two block flags. All of
        // them are read back here, and an empty user list gives null.
        val online = runBlocking { MessagingHelper.processChannel(listOf("MA2")) }!!
        assertEquals("channel-MA2-U1", online.getString("messaging_channel"))
        assertEquals(listOf("MA2"), online.getStringArray("messaging_users")!!.toList())
        assertFalse(online.getBoolean("messaging_blocked") || online.getBoolean("messaging_blocking"))
        assertNull(runBlocking { MessagingHelper.processChannel(emptyList()) })
        // Fetches the subscriptions while still online. The offline lookup below must still return
        // the same channel.
        background { MessagingApiFactory.createMessagingAPI().getSubscriptions() }

        setOnline(false)
        assertEquals("channel-MA2-U1", runBlocking { MessagingHelper.processChannel(listOf("MA2")) }!!.getString("messaging_channel"))
        // While offline, MA2 counts as having exchanged messages and MA3 does not.
        assertTrue(MessagingHelper.hasExchangedMessages("MA2"))
        assertFalse(MessagingHelper.hasExchangedMessages("MA3"))

        attendee("A2", "Alice", "Adams")
        val activity = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity::class.java).setup().get()
        // The picker intent must preselect attendee A2 and open with the enter-from-right
        // animation.
        MessagingHelper.openGroupMessagePicker(activity, "MA2")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AttendeePickerActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("A2"), intent.getStringArrayExtra("preselectedOids")!!.toList())
        assertEquals(R.anim.enter_from_right, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun pickerStartsAMessageWithTheChosenRecipients() {
        attendee("A2", "Alice", "Adams")
        attendee("A3", "Bob", "Brown")
        // A message-type picker with no preselected oids and an empty list.
        val intent = AttendeePickerActivity.buildAttendeePickerIntent(app(), com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel.Type.MESSAGE, emptyArray(), arrayListOf())
        val activity = Robolectric.buildActivity(AttendeePickerActivity::class.java, intent).setup().get()
        assertEquals("New message", activity.title)
        assertEquals("Search for attendees to add them as recipients.", activity.requireViewById<TextView>(R.id.empty_state_text).text)
        // The next action stays disabled until at least one recipient is chosen.
        val next = shadowOf(activity).optionsMenu.findItem(R.id.action_next).actionView!!
        assertFalse(next.isEnabled)

        activity.requireViewById<EditText>(R.id.search_text).setText("ali")
        val list = activity.requireViewById<RecyclerView>(R.id.recycler_list)
        // Measures and lays out the list by hand, because the activity is not visible and view
        // holders exist only after layout.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        assertEquals(1, list.adapter!!.itemCount)
        // Tapping the single match adds its chip and enables next. Tapping the chip removes it and
        // disables next again.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val chips = activity.requireViewById<LinearLayout>(R.id.attendee_chips)
        assertEquals("Alice Adams", (chips.getChildAt(0) as TextView).text)
        assertTrue(next.isEnabled)
        chips.getChildAt(0).performClick()
        assertFalse(next.isEnabled || chips.childCount > 0)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val manager = activity.supportFragmentManager
        // Detaching and re-attaching the fragment rebuilds its view, and the chosen recipient must
        // come back as a chip.
        manager.fragments.single().let { manager.beginTransaction().detach(it).commitNow(); manager.beginTransaction().attach(it).commitNow() }
        assertEquals("Alice Adams", (activity.requireViewById<LinearLayout>(R.id.attendee_chips).getChildAt(0) as TextView?)?.text)
        // Finishing returns RESULT_OK with the channel name in the result intent.
        next.performClick()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("channel-MA2-U1", shadowOf(activity).resultIntent.getStringExtra("messaging_channel"))
    }

    @Test
    fun recipientListShowsTheConversationsAttendees() {
        attendee("A3", "Bob", "Brown")
        attendee("A2", "Alice", "Adams")
        // The attendee with no names is listed as "Hidden profile". The expected rows are not in
        // the argument order MA3, MA2, MA9.
        attendee("A9", null, null)
        val activity = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity::class.java).setup().get()
        val fragment = RecipientListFragment().apply { arguments = Bundle().apply { putStringArray("attendee_list", arrayOf("MA3", "MA2", "MA9")) } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Waits for the adapter, which the fragment sets only after loading the attendees.
        waitFor { fragment.recyclerView.adapter != null }
        fragment.recyclerView.measure(0, 0)
        fragment.recyclerView.layout(0, 0, 480, 800)
        val rows = (0 until 3).map { fragment.recyclerView.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Hidden profile", "Alice Adams", "Bob Brown"), rows.map { it.requireViewById<TextView>(R.id.attendee_name).text.toString() })
        assertEquals("Recipients", activity.title)
        // The fragment shows the up button, sets the title "Recipients" and logs a page-view
        // analytics event.
        assertTrue(activity.actionBar!!.displayOptions and android.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertTrue(ShadowLog.getLogsForTag("AnalyticsEngine").any { it.msg.startsWith("pageViewed EVENT_PAGE_VIEWED") })
    }

    @Test
    fun pubnubSendsReceivesAndKeepsMessages() {
        val network = PubNubServer()
        // The local server's origin is stored in preferences before the manager is built.
        prefs().edit().putString("pubnubOrigin", network.origin).apply()
        val manager = PubnubManager(MessagingCredentials("pub-key", "sub-key", "auth-key"))
        val received = mutableListOf<Message>()
        var connected = 0
        // Received messages go into the list. Status updates are counted only when they are
        // connect or reconnect events.
        manager.initSubsAndListener(mutableListOf("ch1"), object : SubPnCallback({ received.add(it) }) {
            override fun status(pubnub: PubNub, status: PNStatus) {
                if (status.category == PNStatusCategory.PNConnectedCategory || status.category == PNStatusCategory.PNReconnectedCategory) connected++
            }
        })
        // Waits for the first connection, so the subscription is live before anything is
        // published.
        waitFor { connected == 1 }
        manager.publishMessage(Message("ch1", "hello", "U1"))
        waitFor { received.isNotEmpty() }
        assertEquals(Message("ch1", "hello", "U1"), received[0])

        var history: List<JsonElement>? = null
        // Fetches the history of ch1, which must hold the one "hello" message.
        manager.getHistory("ch1", 10, false, -1, object : PNCallback<PNHistoryResult>() {
            override fun onResponse(result: PNHistoryResult?, status: PNStatus) {
                history = result?.messages?.map { it.entry }
            }
        })
        waitFor { history != null }
        assertEquals("hello", history!!.single().asJsonObject["text"].asString)

        // Moves the subscription from ch1 to ch2 and reconnects. A second connect event shows that
        // the reconnect took effect, after which a message on ch2 is received too.
        manager.newSubscription("ch2")
        manager.unsubscribe("ch1")
        manager.reconnect()
        waitFor { connected > 1 }
        manager.publishMessage(Message("ch2", "second"))
        waitFor { received.size == 2 }
        // With the server stopped, a fresh manager's publish fails, and the failure is logged
        // under the PubnubManager tag.
        manager.stopPubnub()
        network.stop()
        PubnubManager(MessagingCredentials("pub-key", "sub-key", "auth-key")).publishMessage(Message("ch1", "lost"))
        waitFor { ShadowLog.getLogsForTag("PubnubManager").any { it.msg.contains("Unable to send message") } }
    }
}
