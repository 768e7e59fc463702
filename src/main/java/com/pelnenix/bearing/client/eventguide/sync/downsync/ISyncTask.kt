package com.pelnenix.bearing.client.eventguide.sync.downsync

import android.os.Messenger

/** A task of the sync service. */
interface ISyncTask {
    fun sync()

    /** Syncs and reports done to [syncHandler]. */
    fun sync(syncHandler: Messenger?)

    fun interrupt()
}
