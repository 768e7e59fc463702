package com.cvent.oss.android.util

import android.os.Handler
import android.os.Looper

object ThreadUtil {
    /** Runs [block] now when on the main thread, else posts it to the main thread. */
    @JvmStatic
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}
