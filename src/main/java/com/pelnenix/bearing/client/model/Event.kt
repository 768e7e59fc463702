package com.pelnenix.bearing.client.model

import com.j256.ormlite.table.DatabaseTable
import com.pelnenix.bearing.client.annotation.DBContext
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@DBContext(DBContext.DBContextType.GLOBAL)
@DatabaseTable(tableName = "events")
class Event : SyncObject() {
    enum class Feature(private val value: String) {
        GROUP_MESSAGING("group_messaging"),
        MESSAGING("messaging"),
        SOCIAL_SHARING("social_sharing"),
        ATTENDEE_ADJUSTABLE_TIMEZONE("attendee_adjustable_timezone");

        fun value() = value
    }

    override fun propertyNamesAndTypes(): LinkedHashMap<String, Class<*>> = super.propertyNamesAndTypes().apply {
        for (name in listOf("name", "time_zone", "start_date", "end_date", "features", "package_encryption_key", "database_url")) {
            put(name, String::class.java)
        }
    }

    val packageEncryptionKey: String? get() = getAsString("package_encryption_key")

    val databaseUrl: String? get() = getAsString("database_url")

    fun timeZone(): TimeZone = TimeZone.getTimeZone(getAsString("time_zone") ?: "UTC")

    /** Formats dates as yyyy-MM-dd in the event's time zone. */
    val dateFormatter: SimpleDateFormat
        get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = timeZone() }

    /** A new calendar at the start of the event's first day, in its time zone. */
    val startCalendar: Calendar get() = calendarOf("start_date")

    /** A new calendar at the start of the event's last day, in its time zone. */
    val endCalendar: Calendar get() = calendarOf("end_date")

    private fun calendarOf(column: String) =
        Calendar.getInstance(timeZone()).apply { time = dateFormatter.parse(getAsString(column))!! }

    /** The event's features are stored as a comma-separated list of their values. */
    fun featureEnabled(feature: Feature): Boolean =
        getAsString("features")?.split(",")?.map { it.trim() }?.contains(feature.value()) == true

    companion object {
        /** The oid of the selected event, or "" when none is selected. */
        @JvmStatic
        fun getSelectedEventOid(): String = PreferencesHelper.getSelectedEventOid() ?: ""

        @JvmStatic
        fun getSelectedEvent(): Event? = SyncObject.findFirstByField(Event::class.java, "oid", getSelectedEventOid())

        @JvmStatic
        fun isFeatureEnabled(feature: Feature): Boolean = getSelectedEvent()?.featureEnabled(feature) == true

        @JvmStatic
        fun fromJSON(json: JSONObject): Event = Event().apply {
            json.keys().forEach { key -> put(key, json.optString(key)) }
        }
    }
}

fun getStartDateString(event: Event): String? = event.getAsString("start_date")

fun getEndDateString(event: Event): String? = event.getAsString("end_date")

fun getStartDateTimeString(event: Event): String? = getStartDateString(event)?.let { "$it 00:00:00" }

fun getEndDateTimeString(event: Event): String? = getEndDateString(event)?.let { "$it 23:59:59" }
