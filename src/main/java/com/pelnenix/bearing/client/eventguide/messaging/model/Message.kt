package com.pelnenix.bearing.client.eventguide.messaging.model

/** A message of a channel. */
data class Message(
    val channel: String,
    val text: String? = null,
    val senderOid: String? = null,
    val senderName: String? = null,
    val sendDate: String? = null
)
