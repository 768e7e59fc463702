/*
 * Reads and writes app-wide values in one private preferences file, opened from the application
 * context on every access. Per-event values use keys suffixed with the event oid, and writes are
 * applied asynchronously.
 */
package com.pelnenix.bearing.client.global.helper

import android.content.Context
import android.content.SharedPreferences
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.TimeZoneDisplay
import java.util.UUID

object PreferencesHelper {
    private val preferences: SharedPreferences
        get() = ApplicationDelegate.getContext().getSharedPreferences("bearing", Context.MODE_PRIVATE)

    @JvmStatic
    fun setEventTimeZoneDisplayType(eventOid: String, displayType: TimeZoneDisplay.DisplayType) =
        preferences.edit().putString("timeZoneDisplayType_$eventOid", displayType.name).apply()

    /**
     * A stored name that is not a DisplayType constant makes valueOf throw.
     */
    @JvmStatic
    fun getEventTimeZoneDisplayType(eventOid: String): TimeZoneDisplay.DisplayType? =
        preferences.getString("timeZoneDisplayType_$eventOid", null)?.let { TimeZoneDisplay.DisplayType.valueOf(it) }

    /** Stores the custom time of the event in milliseconds; 0 clears it. */
    @JvmStatic
    fun setUsingCustomTime(eventOid: String?, timeInMs: Long) =
        preferences.edit().putLong("customTime_$eventOid", timeInMs).apply()

    /**
     * The first call creates a random UUID and stores it, so later calls return the same id; if
     * the preferences are cleared, a new one is made.
     */
    @JvmStatic
    fun getDeviceId(): String = preferences.getString("deviceId", null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString("deviceId", it).apply() }

    @JvmStatic
    fun getSelectedEventOid(): String? = preferences.getString("selectedEventOid", null)

    /**
     * Passing null removes the key, which getSelectedEventOid then reads back as no selection.
     */
    @JvmStatic
    fun setSelectedEventOid(eventOid: String?) = preferences.edit().putString("selectedEventOid", eventOid).apply()

    /** The base URL of the Compass API. */
    @JvmStatic
    fun getServerUrl(): String = preferences.getString("serverUrl", null) ?: "https://api.pelnenix.com"

    /** The origin (host and port) of the PubNub network; null keeps PubNub's default. */
    @JvmStatic
    fun getPubnubOrigin(): String? = preferences.getString("pubnubOrigin", null)
}
