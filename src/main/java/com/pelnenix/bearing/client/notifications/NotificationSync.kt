package com.pelnenix.bearing.client.notifications

import android.os.Messenger
import com.android.volley.toolbox.RequestFuture
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.annotation.DBContext
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask
import com.pelnenix.bearing.client.model.EventNotification
import com.pelnenix.bearing.client.model.Notification
import com.pelnenix.bearing.client.model.ObjectJSONSerializer
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.notifications.push.PushNotificationRecoveryManager
import com.pelnenix.bearing.client.util.db.DBTransaction
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.bearing.client.util.db.StorageManager
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder
import com.pelnenix.bearing.net.httpclient.NetworkQueue
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.util.coroutines.work
import com.pelnenix.util.date.DateUtility
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runInterruptible
import org.json.JSONArray
import org.json.JSONException

fun stringRequestAsFlow(url: String) : Flow<String> = flow {
    val future = RequestFuture.newFuture<String>()
    val request = NetworkQueue.CCStringRequest(url, future, future)
    NetworkQueue.getInstance().addToRequestQueue(request)
    // Cancelling the coroutine interrupts the blocked thread instead of leaving it waiting for the
    // timeout.
    emit(runInterruptible {
        // this will block until a response is received or the timeout elapses
        future.get(8000, TimeUnit.MILLISECONDS)
    })
}

class NotificationSync(private val interrupt: AtomicBoolean) : ISyncTask {

    internal val recoveryManager = PushNotificationRecoveryManager()

    override fun sync() = sync(null)

    override fun sync(syncHandler: Messenger?) {
        fun Exception.log(url: String) {
            syncErrorHandler(this, url)
        }

        work("NotificationsSync", Dispatchers.IO) {
            // With a handler, syncBody does all of the work and the fetch below never runs.
            if (syncHandler != null) return@work syncBody(syncHandler)
            val eventOid = ApplicationDelegate.getActiveEventOid() ?: return@work
            val urlString = NotificationsRequest.buildUrl(eventOid, getLastNotificationSyncDate())
            // A fetch failure is logged and ends the flow empty, so firstOrNull gives null and the
            // sync stops quietly.
            val response = NotificationsRequest.fetch(urlString)
                .catch { logFetchFailure(urlString, it) }
                .firstOrNull() ?: return@work
            try {
                SaveNotificationsBlock(this@NotificationSync, response, eventOid)()
            } catch (e: Exception) {
                e.log(urlString)
            }
        }
    }

    internal fun syncErrorHandler(e: Exception, url: String?) {
        CCLogger.error(TAG, "sync", "Error trying to get notifications from server . Url = $url", e)
    }

    @Throws(InterruptedException::class)
    fun checkInterrupt() {
        if (interrupt.get()) {
            throw InterruptedException()
        }
    }

    /**
     * Nothing in this class clears the flag, so every later checkInterrupt throws.
     */
    override fun interrupt() {
        interrupt.set(true)
    }

    @Throws(
        JSONException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        InterruptedException::class
    )
    internal fun saveNotifications(response: String, eventOid: String) {
        // A response that isn't a JSON array throws here, before any transaction starts.
        val list = ObjectJSONSerializer.deserializeJSONObject(JSONArray(response))

        val storageManager = StorageManager.getInstance()
        val succeeded = storageManager.databaseQueryHelper.executeInTransaction(
            DBContext.DBContextType.EVENT,
            object : DBTransaction {
                override fun runWithDb(db: SQLiteDatabaseHolder): Boolean {
                    var successful = false
                    // If the deserialized result isn't a list, this returns false and observers
                    // aren't notified.
                    if (list is List<*>) {
                        successful = true
                        // Elements that don't deserialize to a Notification are dropped silently,
                        // so a response with none of them saves nothing and still counts as
                        // successful.
                        for (notification in list.asSequence().map { it as? Notification }.filterNotNull().ifEmpty { sequenceOf() }) {
                            // Throws InterruptedException out of the transaction, ending the batch
                            // part way through.
                            checkInterrupt()
                            // Lets other database users in between rows of a large batch.
                            db.yieldIfContendedSafely()
                            try {
                                // Oids that are already stored are skipped, so fetching an
                                // overlapping window doesn't add duplicates.
                                if (notificationDoesntExist(notification)) {
                                    // Every notification is saved, even after an earlier failure
                                    successful = successful and saveNotification(notification)
                                }
                            } catch (e: Exception) {
                                CCLogger.error(
                                    TAG,
                                    "saveNotifications",
                                    "Error in saving notification from response. Response = $list",
                                    e
                                )
                                // The loop keeps going, so one bad notification doesn't stop the
                                // rest from being saved.
                                successful = false
                            }
                        }
                    }
                    return successful
                }
            })
        // Observers are notified only if every notification saved; a single failure means no
        // change notification.
        if (succeeded) {
            ApplicationDelegate.getContext().contentResolver.notifyChange(
                EventContentProvider.buildEntityUri(eventOid, "notifications").build(),
                null
            )
        }
    }

    private fun notificationDoesntExist(notification: Notification): Boolean {
        val whereClause = "oid = ?"
        val count = SyncObject.getCount(Notification::class.java, whereClause, notification.oid)
        return count == 0L
    }

    companion object {
        internal const val TAG = "NotificationSync"

        private fun saveNotification(notification: Notification): Boolean {
            // Every newly stored notification starts as unread, whatever state it arrived with.
            notification.setNotificationState(Notification.NotificationState.UNREAD)
            notification.setUpdatedBy("C")
            val id = notification.saveWithUpdatedAt(Date())
            return id != -1L
        }

        /**
         * For example, a latest message created at 12:00:00 UTC gives a start of 12:00:01. With no
         * messages, the start is the epoch, so the full history is requested.
         */
        internal fun getLastNotificationSyncDate(): String? {
            var lastSync: String? = null

            val messagesCount = getEventMessagesCount()
            if (messagesCount > 0) {
                getLatestEventMessage()?.let {
                    val createdAt = it.createdAt
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    calendar.time = createdAt

                    // Start one second after the latest message
                    calendar.add(Calendar.SECOND, 1)
                    lastSync = DateUtility.formatDatetimeForRESTURL(calendar.time)
                }
            }

            // This also covers a formatter that returns an empty string.
            if (lastSync.isNullOrEmpty()) {
                lastSync = DateUtility.formatDatetimeForRESTURL(Date(0))
            }
            return lastSync
        }

        private fun getEventMessagesCount(): Long = SyncObject.getCount(Notification::class.java)

        @Suppress("UNCHECKED_CAST")
        internal fun getLatestEventMessage(): EventNotification? {
            val sortBy = "received_at DESC"
            val limit = 1.toString()
            val results = SyncObject.findByCriteria(
                true,
                EventNotification::class.java,
                null,
                null,
                sortBy,
                limit
            ) as List<EventNotification>
            return results.firstOrNull()
        }
    }
}
