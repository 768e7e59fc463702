/*
 * Maps a row of the attendees table. The four name and messaging columns are added to the
 * inherited ones as strings, and the getters read them by column name.
 */
package com.pelnenix.bearing.client.model

import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "attendees")
class Attendee : SyncObject() {
    override fun propertyNamesAndTypes(): LinkedHashMap<String, Class<*>> = super.propertyNamesAndTypes().apply {
        for (name in listOf("first_name", "last_name", "suffix", "messaging_id")) put(name, String::class.java)
    }

    val firstName: String? get() = getAsString("first_name")

    val lastName: String? get() = getAsString("last_name")

    val messagingId: String? get() = getAsString("messaging_id")

    /** First name, last name and suffix; empty for a hidden profile. */
    fun fullNameWithSuffix(): String =
        listOf(firstName, lastName, getAsString("suffix")).filterNot { it.isNullOrEmpty() }.joinToString(" ")
}
