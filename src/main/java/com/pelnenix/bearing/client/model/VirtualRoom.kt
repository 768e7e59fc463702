/*
 * Models a virtual room record stored in the "virtual_rooms" table, keeping its fields in a
 * key-value store inherited from SyncObject. It adds five string columns to the parent's
 * column-to-type map, and each typed property reads and writes one of those keys.
 */
package com.pelnenix.bearing.client.model

import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "virtual_rooms")
class VirtualRoom : SyncObject() {
    override fun propertyNamesAndTypes(): LinkedHashMap<String, Class<*>>? {
        // The double-bang throws if the parent returns null; new keys are appended after the
        // inherited ones.
        val map = super.propertyNamesAndTypes()!!
        map["live_url"] = String::class.java
        map["live_url_title"] = String::class.java
        map["access_code"] = String::class.java
        map["entity_table_name"] = String::class.java
        map["entity_record_oid"] = String::class.java
        return map
    }

    override fun propertyNames(): MutableSet<String>? {
        // Rebuilds the whole map on every call, so inherited and added columns both appear.
        val map = propertyNamesAndTypes()
        return map?.keys
    }

    override fun propertyType(columnName: String?): Class<*>? {
        val map = propertyNamesAndTypes()
        return map?.get(columnName)
    }

    /**
     * The stored key is "live_url", not the property name.
     */
    var webcastUrl: String?
        get() = getAsString("live_url")
        set(webcastUrl) {
            put("live_url", webcastUrl)
        }

    var accessCode: String?
        get() = getAsString("access_code")
        set(webcastCode) {
            put("access_code", webcastCode)
        }

    var liveUrlTitle: String
        get() = getAsString("live_url_title")
        set(liveUrlTitle) {
            put("live_url_title", liveUrlTitle)
        }

    var entityTableName: String
        get() = getAsString("entity_table_name")
        set(entityTableName) {
            put("entity_table_name", entityTableName)
        }

    var entityRecordOid: String
        get() = getAsString("entity_record_oid")
        set(entityRecordOid) {
            put("entity_record_oid", entityRecordOid)
        }

    /**
     * Prints only oid and the linked entity's table name and record id.
     */
    override fun toString(): String {
        return " oid=" + oid +
                " entityTableName=" + entityTableName +
                " entityRecordOid=" + entityRecordOid
    }
}
