package com.pelnenix.bearing.client.eventguide.messaging.api

import org.json.JSONObject

/** A channel of the messaging service: its name, its users and the users who block it. */
class MessagingChannel(val json: JSONObject) {
    class MessagingUser(val oid: String, val name: String?)

    val name: String = json.getString("name")

    val users: List<MessagingUser> = json.optJSONArray("users").let { array ->
        (0 until (array?.length() ?: 0)).map { array!!.getJSONObject(it) }
            .map { MessagingUser(it.getString("oid"), it.optString("name", null)) }
    }

    private val blockedBy: List<String> = json.optJSONArray("blocked_by").let { array ->
        (0 until (array?.length() ?: 0)).map { array!!.getString(it) }
    }

    fun isBlockedBy(userOid: String?): Boolean = userOid in blockedBy
}
