package com.pelnenix.bearing.client.eventguide.messaging.api

import android.content.Context
import com.pelnenix.bearing.client.ApplicationDelegate
import org.json.JSONObject

/**
 * The channels the user is subscribed to. Made from the server's answer, they are stored; made with
 * no argument, they are the stored ones.
 */
class MessagingSubscriptions private constructor(private val json: JSONObject, store: Boolean) {
    constructor(json: JSONObject) : this(json, true)

    constructor() : this(JSONObject(preferences().getString(KEY, null) ?: "{}"), false)

    init {
        if (store) preferences().edit().putString(KEY, json.toString()).apply()
    }

    /** The channels by name. */
    fun readChannels(): Map<String, MessagingChannel> {
        val channels = json.optJSONArray("channels") ?: return emptyMap()
        return (0 until channels.length()).map { MessagingChannel(channels.getJSONObject(it)) }.associateBy { it.name }
    }

    private companion object {
        const val KEY = "messagingSubscriptions"

        fun preferences() = ApplicationDelegate.getContext().getSharedPreferences("messaging", Context.MODE_PRIVATE)
    }
}
