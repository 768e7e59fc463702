package com.pelnenix.bearing.client.model

import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "sessions")
class Session : SyncObject() {
    override fun propertyNamesAndTypes(): LinkedHashMap<String, Class<*>> = super.propertyNamesAndTypes().apply {
        for (name in listOf("name", "start_datetime", "end_datetime")) put(name, String::class.java)
    }

    companion object {
        const val CAPACITY_STATUS_NONE = 0
        const val CAPACITY_STATUS_AVAILABLE = 1
        const val CAPACITY_STATUS_FULL = 2
        const val CAPACITY_STATUS_SCHEDULED = 3
        const val CAPACITY_STATUS_PENDING = 4
        const val CAPACITY_STATUS_EXTERNAL = 5

        /**
         * A pending reservation first, then a session on the user's schedule or calendar, then one
         * registered from an external source; a session without a capacity type has no status, and a
         * full one is full.
         */
        @JvmStatic
        fun getCapacityStatus(
            isScheduled: Boolean,
            capacityType: String?,
            sessionState: String?,
            isReservationPending: Boolean,
            userInYourCalendar: Boolean,
            sessionExternalSource: String?,
            user: User
        ): Int = when {
            isReservationPending -> CAPACITY_STATUS_PENDING
            isScheduled || userInYourCalendar -> CAPACITY_STATUS_SCHEDULED
            !sessionExternalSource.isNullOrEmpty() -> CAPACITY_STATUS_EXTERNAL
            capacityType.isNullOrEmpty() -> CAPACITY_STATUS_NONE
            sessionState == "full" -> CAPACITY_STATUS_FULL
            else -> CAPACITY_STATUS_AVAILABLE
        }
    }
}
