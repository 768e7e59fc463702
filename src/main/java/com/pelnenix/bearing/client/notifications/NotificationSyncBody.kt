/*
 * Runs one notification download sync for the selected event as an extension of NotificationSync.
 * It builds a subscribe URL from a device id, the event oid, the last sync date and an optional
 * user ident, then fetches it as a flow. A single response is saved, the stored sync date moves
 * forward, and the recovery manager checks for missed pushes. The finally block sends a done
 * message to replyTo once the body has finished or thrown.
 */
package com.pelnenix.bearing.client.notifications

import android.os.Messenger
import android.text.TextUtils
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper
import com.pelnenix.bearing.client.model.AppSetting
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.EventSetting
import com.pelnenix.bearing.client.model.User
import com.pelnenix.util.date.DateUtility
import java.security.SecureRandom
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.singleOrNull
import kotlinx.coroutines.runInterruptible
import org.json.JSONException

internal suspend fun NotificationSync.syncBody(replyTo: Messenger) {
    var url: String? = null
    try {
        var apid = AppSetting.settingValueForName("apid")
        if (TextUtils.isEmpty(apid)) {
            // With no stored apid, a random id is made on each call and is not saved here.
            apid = "anonDevice-" + SecureRandom().nextDouble()
        }
        val eventOid = Event.getSelectedEventOid()
        if (!TextUtils.isEmpty(eventOid)) {
            val ident = User.getInstance().ident
            var lastUpdatedDate = EventSetting.settingValueForName("notificationLastSyncDate")
            if (lastUpdatedDate == null) {
                // A missing date falls back to Date(0), so the first sync asks for everything
                // since the epoch.
                lastUpdatedDate = DateUtility.formatDatetimeForRESTURL(Date(0))
            }
            val builder = NotificationSyncHelper.buildSubscribeNotificationUri(apid, eventOid, "Event")
            builder.appendQueryParameter("since", lastUpdatedDate)
            if (!TextUtils.isEmpty(ident)) {
                builder.appendQueryParameter("ident", ident)
            }
            url = builder.build().toString()
            // A fetch error is logged and ends the flow. singleOrNull then returns null, which
            // skips the save and the date update; it does the same for an empty flow or one with
            // several items.
            stringRequestAsFlow(url)
                .catch { logFetchFailure(url, it) }
                .singleOrNull()
                ?.let {
                    // Wrapping the blocking save in runInterruptible lets cancelling the coroutine
                    // interrupt it.
                    runInterruptible {
                        saveNotifications(it, eventOid)
                    }
                    // The date moves only after a save that did not throw, so a failed save is
                    // fetched again from the same date.
                    EventSetting.saveSettingValueForName(
                        NotificationSync.getLastNotificationSyncDate(),
                        "notificationLastSyncDate",
                        true
                    )
                    recoveryManager.checkForMissingPushNotifications(NotificationSync.getLatestEventMessage())
                }
        }
    } catch (e: InterruptedException) {
        // an interrupted sync is simply ended
    } catch (e: ExecutionException) {
        // The url is still null if the exception was thrown before the URL was built.
        syncErrorHandler(e, url)
    } catch (e: InstantiationException) {
        syncErrorHandler(e, url)
    } catch (e: JSONException) {
        syncErrorHandler(e, url)
    } catch (e: IllegalAccessException) {
        syncErrorHandler(e, url)
    } catch (e: TimeoutException) {
        syncErrorHandler(e, url)
    } finally {
        SyncTaskHelper.sendDoneMessage(this, replyTo)
    }
}
