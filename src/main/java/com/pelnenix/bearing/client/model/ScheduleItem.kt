package com.pelnenix.bearing.client.model

/** An item of the user's schedule. */
class ScheduleItem {
    @Suppress("EnumEntryName")
    enum class RegistrationStatus { pending_registration, pending_unregistration }
}
