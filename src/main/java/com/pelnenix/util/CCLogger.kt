package com.pelnenix.util

import android.util.Log

/**
 * Writes the app's log lines to android.util.Log as "method: message".
 */
object CCLogger {
    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, method: String, message: String, e: Throwable? = null) {
        Log.e(tag, "$method: $message", e)
    }

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String?, method: String, message: String, e: Throwable? = null, report: Boolean = true) {
        Log.w(tag, "$method: $message", e)
    }
}
