package com.pelnenix.bearing.client.eventguide.messaging.api

/** The keys of the user's PubNub account. */
class MessagingCredentials(val publishKey: String, val subscribeKey: String, val authKey: String)
