/*
 * Holds one schedule list row read from a database cursor and derives booleans and counts from its
 * text columns. buildScheduleListItemData walks the cursor, turning each row into an instance
 * through toScheduleListItemData, which copies named columns, parses flag and count columns
 * through coerceToBoolean and getIntFromString, and then adjusts the scheduled and pending flags
 * from the registration status. getCapacityStatus later hands the stored scheduling, capacity,
 * session and external-source values to Session.getCapacityStatus.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel

import android.database.Cursor
import com.pelnenix.bearing.client.model.ScheduleItem
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.User
import com.pelnenix.util.CCLogger
import com.pelnenix.util.asSequence
import com.pelnenix.util.getStringOrNull
import kotlin.io.use

/**
 * Data for an individual item in the schedule list.
 */
class ScheduleListItemData {
    @JvmField var oid: String? = null
    @JvmField var name: String? = null
    @JvmField var location: String? = null
    @JvmField var track: String? = null
    @JvmField var trackColor: String? = null
    @JvmField var startDateTime: String? = null
    @JvmField var endDateTime: String? = null
    @JvmField var assetUrl: String? = null
    @JvmField var iconName: String? = null
    @JvmField var scheduleItemOid: String? = null
    /**
     * True when a schedule item oid is present, except while registration is pending; see
     * toScheduleListItemData.
     */
    @JvmField var isScheduled = false
    /**
     * Unlike its neighbours this is a Kotlin property, so Java code reaches it through
     * getRegistrationStatus and setRegistrationStatus.
     */
    var registrationStatus: String? = null
    @JvmField var activityOid: String? = null
    @JvmField var myInvitationState: String? = null
    @JvmField var isProcessingUserAction = false
    @JvmField var isReservationPending = false
    @JvmField var isEditable = false
    @JvmField var isOrganizer = false
    @JvmField var numOfInviteesSent = 0
    @JvmField var numOfNoneDeclinedSent = 0
    @JvmField var sessionState: String? = null
    @JvmField var capacityType: String? = null

    /**
     * Only read by getCapacityStatus; kept private and set through setSessionExternalSource.
     */
    private var sessionExternalSource: String? = null

    fun setSessionExternalSource(sessionExternalSource: String?) {
        this.sessionExternalSource = sessionExternalSource
    }

    @JvmField var appointmentType: String? = null
    fun setDescription(description: String?) {
        // The description is not kept for list items
    }

    /**
     * Combines this row's fields with the caller's calendar flag and user; the meaning of the
     * returned Int is set by Session.getCapacityStatus.
     */
    fun getCapacityStatus(userInYourCalendar: Boolean, user: User): Int {
        return Session.getCapacityStatus(
            isScheduled,
            capacityType,
            sessionState,
            isReservationPending,
            userInYourCalendar,
            sessionExternalSource,
            user
        )
    }

    companion object {
        private const val TAG = "ScheduleListItemData"
        @JvmStatic
        fun buildScheduleListItemData(cursor: Cursor?): List<ScheduleListItemData> {
            // use closes the cursor after the rows are read, including when mapping throws; a null
            // cursor yields an empty list.
            cursor?.use {
                return it.asSequence()
                    .map {
                        it.toScheduleListItemData()
                    }
                    .toList()
            }
            return emptyList()
        }

        /**
         * A one-character value is true only for "1", "t" or "T"; longer values go to
         * parseBoolean, so "true" in any case is true and "yes" is false; null or empty is false.
         */
        private fun coerceToBoolean(bool: String?): Boolean {
            if (bool != null && bool.length == 1) {
                return "1" == bool || "t".equals(bool, ignoreCase = true)
            } else if (bool != null && bool.isNotEmpty()) {
                return java.lang.Boolean.parseBoolean(bool)
            }
            return false
        }

        private fun getBooleanFromString(
            cursor: Cursor,
            columnName: String,
        ): Boolean {
            return coerceToBoolean(cursor.getStringOrNull(columnName))
        }

        private fun getIntFromString(
            cursor: Cursor,
            columnName: String,
        ): Int {
            try {
                // A null column value reads as 0; a non-numeric value such as "2x" logs a warning
                // and also reads as 0.
                return cursor.getStringOrNull(columnName)?.toInt() ?: 0
            } catch (nfe: NumberFormatException) {
                CCLogger.warn(
                    TAG,
                    "ScheduleListItemViewModel",
                    "parseStringToInt",
                    nfe
                )
            }
            return 0
        }

        /**
         * Reads only the cursor's current row and does not move it; each field comes from the
         * named column.
         */
        fun Cursor.toScheduleListItemData() :ScheduleListItemData {
            val scheduleListItemData =  ScheduleListItemData()
            scheduleListItemData.oid = getStringOrNull("oid")
            scheduleListItemData.name = getStringOrNull("name")
            scheduleListItemData.location = getStringOrNull("location_name")
            scheduleListItemData.track = getStringOrNull("track_name")
            scheduleListItemData.trackColor = getStringOrNull("track_color")
            // The description column is read but setDescription drops it.
            scheduleListItemData.setDescription(getStringOrNull("description"))
            scheduleListItemData.startDateTime = getStringOrNull("start_datetime")
            scheduleListItemData.endDateTime = getStringOrNull("end_datetime")
            scheduleListItemData.assetUrl = getStringOrNull("asset_url")
            scheduleListItemData.iconName = getStringOrNull("icon_name")
            scheduleListItemData.scheduleItemOid = getStringOrNull("schedule_item_oid")
            scheduleListItemData.registrationStatus = getStringOrNull("registration_status")
            scheduleListItemData.activityOid = getStringOrNull("activity_oid")
            scheduleListItemData.myInvitationState = getStringOrNull("my_invitation_state")
            scheduleListItemData.isEditable = getBooleanFromString(this, "is_editable")
            scheduleListItemData.isOrganizer = getBooleanFromString(this, "my_invitation_is_organizer")
            scheduleListItemData.numOfInviteesSent = getIntFromString(this, "sent_invitees_count")
            scheduleListItemData.numOfNoneDeclinedSent = getIntFromString(this, "non_declined_sent_invitees_count")
            // Set before the registration check below, which may clear it again.
            scheduleListItemData.isScheduled = !scheduleListItemData.scheduleItemOid.isNullOrEmpty()
            scheduleListItemData.sessionState = getStringOrNull("session_state")
            scheduleListItemData.capacityType = getStringOrNull("capacity_type")
            scheduleListItemData.setSessionExternalSource(getStringOrNull("session_external_source"))
            scheduleListItemData.appointmentType = getStringOrNull("appointment_type")

            // Either pending status marks the row as busy and pending; a pending registration is
            // not yet scheduled even when a schedule item oid exists, while a pending
            // unregistration keeps isScheduled from the oid. Example: oid "abc" with
            // pending_registration gives isScheduled false and isReservationPending true.
            if (scheduleListItemData.registrationStatus != null) {
                if (ScheduleItem.RegistrationStatus.pending_registration.name == scheduleListItemData.registrationStatus
                    || ScheduleItem.RegistrationStatus.pending_unregistration.name == scheduleListItemData.registrationStatus) {
                    scheduleListItemData.isProcessingUserAction = true
                    scheduleListItemData.isReservationPending = true
                    if (scheduleListItemData.registrationStatus == ScheduleItem.RegistrationStatus.pending_registration.name) {
                        scheduleListItemData.isScheduled = false
                    }
                }
            }

            return scheduleListItemData
        }
    }
}
