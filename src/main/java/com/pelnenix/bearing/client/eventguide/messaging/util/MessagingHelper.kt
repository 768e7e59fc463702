/*
 * Finds or fetches the one-to-one messaging channel between the current user and a receiver, and
 * packs it into a Bundle. It also opens the attendee picker for group messages and checks stored
 * channels for past one-to-one contact. processChannel runs on the IO dispatcher. Offline, it
 * searches locally stored subscriptions; online, it requests the channel from the messaging API.
 * setupChannelBundle then records the channel name, the receivers and both blocking directions.
 * hasExchangedMessages uses the same two-user test as the offline branch.
 */
package com.pelnenix.bearing.client.eventguide.messaging.util

import android.app.Activity
import android.os.Bundle
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingApiFactory
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingSubscriptions
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.net.NetworkAvailabilityCheck
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MessagingHelper {

    /**
     * @param list messaging_ids of the receivers; the first one is checked for blocking the channel
     */
    private fun setupChannelBundle(channel: MessagingChannel, list: List<String>) = Bundle().apply {
        putString("messaging_channel", channel.name)
        putStringArray("messaging_users", list.toTypedArray())
        // True when the channel is blocked by the first receiver.
        putBoolean(
            "messaging_blocked",
            channel.isBlockedBy(list[0])
        )
        // True when the channel is blocked by the current user, so both directions are available
        // to the reader.
        putBoolean(
            "messaging_blocking",
            channel.isBlockedBy(User.getInstance().oid)
        )
    }

    @JvmStatic
    suspend fun processChannel(messageReceiverOids: List<String>): Bundle? = withContext(Dispatchers.IO) {
        val list = messageReceiverOids.filterNotNull()
        // With no receivers there is nothing to look up, so the result is a null Bundle.
        val channel = if (list.isEmpty()) {
            null
        } else if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            val existingChannels = MessagingSubscriptions().readChannels()
            // Only channels with exactly two users that include the first receiver match;
            // singleOrNull returns null when none or more than one match.
            existingChannels.values.filter { channel ->
                channel.users.any { it.oid == messageReceiverOids.first() } && channel.users.size == 2
            }.singleOrNull()
        } else {
            // Request the channel from the channel service
            MessagingApiFactory.createMessagingAPI().requestChannel(arrayListOf(list.first(), User.getInstance().oid))
        }

        // A null channel, from either branch, yields a null Bundle instead of an exception.
        channel?.let { setupChannelBundle(it, list) }
    }

    @JvmStatic
    fun openGroupMessagePicker(activity: Activity, vararg messageReceiverOids: String) {
        val attendees = ArrayList<Attendee>()

        //set the first person into the picker, if we have one, so that it appears in the attendee chip bar
        if (messageReceiverOids.isNotEmpty()){
            // Looks up the attendee whose messaging_id equals the first oid; if none is found, the
            // picker opens with no preselected attendee.
            SyncObject.findFirstByField(Attendee::class.java,
                "messaging_id", messageReceiverOids.first())?.apply {
                    attendees.add(this)
            }
        }


        val intent = AttendeePickerActivity.buildAttendeePickerIntent(
            ApplicationDelegate.getContext(),
            AttendeePickerViewModel.Type.MESSAGE, emptyArray(), attendees)

        activity.startActivity(intent)
        // Called right after startActivity so the slide animation applies to this transition.
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    /**
     * Determine if the user has exchanged any messages with this Attendee
     */
    @JvmStatic
    fun hasExchangedMessages(messagingId: String?): Boolean {
        // Reads only stored subscriptions, with no network call, and counts only two-user
        // channels; a null messagingId matches only users whose oid is null.
        return MessagingSubscriptions().readChannels().values.any { channel ->
            channel.users.any { it.oid == messagingId } && channel.users.size == 2
        }
    }
}
