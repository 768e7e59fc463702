/*
 * Wraps one PubNub client configured from the messaging credentials, covering subscriptions,
 * listener registration, publishing and history reads. The expected order is: construct, call
 * initSubsAndListener, then use the channel, publish and history calls as needed. stopPubnub comes
 * last, because it destroys the client and this instance keeps no way to rebuild it. The listener
 * is stored so that stopPubnub can detach it.
 */
package com.pelnenix.bearing.client.eventguide.messaging.service

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingCredentials
import com.pelnenix.bearing.client.eventguide.messaging.callback.SubPnCallback
import com.pelnenix.bearing.client.eventguide.messaging.model.Message
import com.pelnenix.bearing.client.eventguide.messaging.util.JsonUtil
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.util.CCLogger
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNPublishResult
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNHistoryResult

class PubnubManager(private val credentials: MessagingCredentials) {
    private val TAG: String? = PubnubManager::class.simpleName
    private var listener: SubPnCallback? = null
    private val pubnub: PubNub

    init {
        val pubKey: String = credentials.publishKey
        val subKey: String = credentials.subscribeKey
        val authToken: String = credentials.authKey

        val pnConfiguration = PNConfiguration()
        pnConfiguration.subscribeKey = subKey
        pnConfiguration.publishKey = pubKey
        pnConfiguration.authKey = authToken
        // When a custom origin is stored in preferences, the client connects to it with isSecure
        // turned off. Otherwise the library's default origin and security apply.
        PreferencesHelper.getPubnubOrigin()?.let { pnConfiguration.origin = it; pnConfiguration.isSecure = false }
        pubnub = PubNub(pnConfiguration)
    }

    /**
     * The listener is removed only if initSubsAndListener has set one. Unsubscribing happens
     * before destroy so that all channels are left while the client still works.
     */
    fun stopPubnub() {
        pubnub.run {
            listener?.let { removeListener(it) }
            unsubscribeAll()
            destroy()
        }
    }

    fun reconnect() {
        pubnub.reconnect()
    }

    /**
     * A second call adds another listener, but the field keeps only the newest one, which is the
     * only listener stopPubnub later removes.
     */
    fun initSubsAndListener(channelsToSubscribe: MutableList<String>, listener: SubPnCallback) {
        pubnub.subscribe().channels(channelsToSubscribe).execute()
        pubnub.addListener(listener)
        this.listener = listener
    }

    fun newSubscription(channel: String) {
        // Channels already in the client's subscribed set are skipped, so repeated calls do not
        // resubscribe.
        if (!pubnub.subscribedChannels.contains(channel)) {
            pubnub.subscribe().channels(mutableListOf(channel)).execute()
        }
    }

    fun unsubscribe(channel: String) {
        pubnub.unsubscribe().channels(mutableListOf(channel)).execute()
    }

    /**
     * The message is converted to a map and published to its own channel asynchronously. A failed
     * publish is only logged, and the caller gets no signal.
     */
    fun publishMessage(message: Message) {
        pubnub.publish()
                .message(JsonUtil.toMap(message))
                .channel(message.channel)
                .async(object : PNCallback<PNPublishResult>() {
                    override fun onResponse(result: PNPublishResult?, status: PNStatus) {
                        if (status.isError) {
                            CCLogger.error(TAG, "onResponse", "Unable to send message = " + message.toString() + " to remote client; status = " + status)
                        }
                    }
                })
    }

    fun getHistory(channel: String, count: Int?, reverse: Boolean, startTime: Long, callback: PNCallback<PNHistoryResult>){
        val history = pubnub.history()
        // A negative startTime means no start bound; for example, -1 reads history without a start
        // limit. A null count is passed through unchanged.
        if (startTime >= 0) {
            history.start(startTime)
        }
        history.channel(channel).count(count).reverse(reverse).async(callback)
    }
}
