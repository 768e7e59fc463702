package com.pelnenix.bearing.client.notifications

import android.net.Uri
import com.pelnenix.bearing.client.global.service.CompassUriBuilder

object NotificationSyncHelper {
    /** The URI that subscribes the device [apid] to the notifications of an entity and fetches them. */
    @JvmStatic
    fun buildSubscribeNotificationUri(apid: String?, entityOid: String, entityType: String): Uri.Builder =
        CompassUriBuilder(CompassUriBuilder.UrlType.V1_NOTIFICATIONS_SUBSCRIBE)
            .appendQueryParameter("apid", apid)
            .appendQueryParameter("entity_oid", entityOid)
            .appendQueryParameter("entity_type", entityType)
            .buildUpon()
}
