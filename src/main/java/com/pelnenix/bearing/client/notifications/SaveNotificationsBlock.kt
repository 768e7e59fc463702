/*
 * Defers saving a fetched response for an event until the block is invoked.
 */
package com.pelnenix.bearing.client.notifications

internal class SaveNotificationsBlock(
    private val owner: NotificationSync,
    private val response: String,
    private val eventOid: String
) {

    operator fun invoke() {
        // The owner's interrupt check runs before any saving.
        owner.checkInterrupt()
        owner.saveNotifications(response, eventOid)
    }
}
