/*
 * Reports a failed notification fetch as a warning tagged by NotificationSync.
 */
package com.pelnenix.bearing.client.notifications

import com.pelnenix.util.CCLogger

internal fun logFetchFailure(urlString: String, e: Throwable) {
    // Throwables that are not Exceptions reach the logger as null.
    CCLogger.warn(
        NotificationSync.TAG,
        "syncNotificatdions",
        "Error trying to get notificatdions from server $urlString",
        e as? Exception,
        false
    )
}
