package com.pelnenix.bearing.client.model

import com.j256.ormlite.table.DatabaseTable

/** A post on the activity feed. */
@DatabaseTable(tableName = "feed_items")
class FeedItem : SyncObject() {
    /** The object a post is about. */
    class FeedItemObject(val oid: String?)

    override fun propertyNamesAndTypes(): LinkedHashMap<String, Class<*>> = super.propertyNamesAndTypes().apply {
        for (name in listOf("text", "object_oid", "flag_includes_you")) put(name, String::class.java)
    }

    val text: String? get() = getAsString("text")

    val `object`: FeedItemObject? get() = getAsString("object_oid")?.let { FeedItemObject(it) }

    /** Whether the signed-in user is among those who flagged this post. */
    val flagIncludesYou: Boolean get() = getAsString("flag_includes_you").toBoolean()
}
