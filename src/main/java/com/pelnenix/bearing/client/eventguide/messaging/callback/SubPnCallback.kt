/*
 * Listens to PubNub and reacts only to published messages: each payload is converted by Gson into
 * a Message and passed to the function given at construction. Every other event kind, including
 * status, presence, signals, objects and message actions, is received and dropped. The class is
 * open, so a subclass can override any of them.
 */
package com.pelnenix.bearing.client.eventguide.messaging.callback

import com.pelnenix.bearing.client.eventguide.messaging.model.Message
import com.pelnenix.bearing.client.eventguide.messaging.util.JsonUtil
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.pubnub.api.models.consumer.pubsub.PNSignalResult
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult

/** Hands each message received on the subscribed channels on as a [Message]. */
open class SubPnCallback(private val onMessage: (Message) -> Unit) : SubscribeCallback() {
    override fun message(pubnub: PubNub, result: PNMessageResult) {
        // The whole payload is mapped to Message; a shape Gson cannot map throws from fromJson
        // inside the listener and never reaches onMessage.
        onMessage(JsonUtil.fromJson(result.message, Message::class.java))
    }

    /**
     * Status events are ignored, so this listener reports no connection changes.
     */
    override fun status(pubnub: PubNub, status: PNStatus) {}
    override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) {}
    override fun signal(pubnub: PubNub, signal: PNSignalResult) {}
    override fun user(pubnub: PubNub, user: PNUserResult) {}
    override fun space(pubnub: PubNub, space: PNSpaceResult) {}
    override fun membership(pubnub: PubNub, membership: PNMembershipResult) {}
    override fun messageAction(pubnub: PubNub, action: PNMessageActionResult) {}
}
