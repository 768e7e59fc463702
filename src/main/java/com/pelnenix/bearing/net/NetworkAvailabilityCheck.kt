/*
 * Reports whether the active network is connected. With no active network the result is false.
 * isOnline makes the same check.
 */
package com.pelnenix.bearing.net

import android.content.Context
import android.net.ConnectivityManager
import com.pelnenix.bearing.client.ApplicationDelegate

object NetworkAvailabilityCheck {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean =
        (ApplicationDelegate.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true

    @JvmStatic
    fun isOnline(): Boolean = isNetworkAvailable()
}
