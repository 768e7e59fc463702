package com.pelnenix.bearing.client.notifications.push

import android.util.Log
import com.pelnenix.bearing.client.model.EventNotification

/**
 * Stand-in for push notifications, which are not rebuilt: it logs the newest event message, which
 * the real manager compares with the pushes received.
 */
class PushNotificationRecoveryManager {
    fun checkForMissingPushNotifications(latestEventMessage: EventNotification?) {
        Log.i("PushNotificationRecovery", "latest event message: ${latestEventMessage?.oid}")
    }
}
