/*
 * The channel and subscription calls can return null, and the block and copy calls report their
 * outcome as a Boolean.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api

/** The messaging service of the Compass API. */
interface MessagingAPI {
    fun requestChannel(userOids: List<String>): MessagingChannel?

    fun getSubscriptions(): MessagingSubscriptions?

    fun block(channelOid: String, userOid: String, blocked: Boolean): Boolean

    fun carbonCopy(text: String, senderOid: String, senderName: String, receiverOid: String, receiverName: String, sendDate: String): Boolean
}
