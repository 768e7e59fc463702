/*
 * Stores notifications as string columns of the notifications table: title, body, read state and
 * receipt time. EventNotification maps to the same table.
 */
package com.pelnenix.bearing.client.model

import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "notifications")
open class Notification : SyncObject() {
    enum class NotificationState { UNREAD, READ }

    override fun propertyNamesAndTypes(): LinkedHashMap<String, Class<*>> = super.propertyNamesAndTypes().apply {
        for (name in listOf("title", "body", "notification_state", "received_at")) put(name, String::class.java)
    }

    /**
     * Stores the constant's name, so the column holds UNREAD or READ.
     */
    fun setNotificationState(state: NotificationState) = put("notification_state", state.name)
}

/** A notification sent for the event. */
@DatabaseTable(tableName = "notifications")
class EventNotification : Notification()
