/*
 * Keeps the user's ident and attendee-list visibility as string columns. getInstance returns the
 * first stored user, or a new empty User when none is stored.
 */
package com.pelnenix.bearing.client.model

import com.j256.ormlite.table.DatabaseTable

/** The signed-in user, stored in the selected event's database. */
@DatabaseTable(tableName = "users")
class User : SyncObject() {
    override fun propertyNamesAndTypes(): LinkedHashMap<String, Class<*>> = super.propertyNamesAndTypes().apply {
        put("ident", String::class.java)
        put("visible_on_attendee_list", String::class.java)
    }

    var ident: String?
        get() = getAsString("ident")
        set(ident) = put("ident", ident)

    /**
     * True only for the selected event's oid. The flag counts as set only when it is "true" in any
     * case, so a null column gives false.
     */
    fun isVisibleOnAttendeeList(eventOid: String): Boolean =
        eventOid == Event.getSelectedEventOid() && getAsString("visible_on_attendee_list").toBoolean()

    fun setVisibleOnAttendeeList(visible: Boolean) = put("visible_on_attendee_list", visible.toString())

    companion object {
        @JvmStatic
        fun getInstance(): User = SyncObject.findFirstByCriteria(User::class.java, null) ?: User()
    }
}
