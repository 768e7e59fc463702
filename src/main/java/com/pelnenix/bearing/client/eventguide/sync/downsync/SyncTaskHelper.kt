package com.pelnenix.bearing.client.eventguide.sync.downsync

import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.pelnenix.util.CCLogger

object SyncTaskHelper {
    const val MSG_SYNC_TASK_DONE = 1

    /** Tells the sync service that [task] is done; its class name is the message's object. */
    @JvmStatic
    fun sendDoneMessage(task: ISyncTask, replyTo: Messenger) {
        try {
            replyTo.send(Message.obtain(null, MSG_SYNC_TASK_DONE, task.javaClass.name))
        } catch (e: RemoteException) {
            CCLogger.error("SyncTaskHelper", "sendDoneMessage", "Unable to report ${task.javaClass.name}", e)
        }
    }
}
