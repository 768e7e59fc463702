/*
 * Declares a stored record for the embedded_videos table that links a URL to another record by
 * holding that record's table name and oid as strings. The column map built in
 * propertyNamesAndTypes drives both propertyNames and propertyType. The typed properties read and
 * write those same keys through getAsString and put.
 */
package com.pelnenix.bearing.client.model

import com.j256.ormlite.table.DatabaseTable
import java.util.LinkedHashMap

@DatabaseTable(tableName = "embedded_videos")
class EmbeddedVideo : SyncObject() {
  override fun propertyNamesAndTypes(): LinkedHashMap<String, Class<*>>? {
    val names = super.propertyNamesAndTypes()
    // The !! throws if the superclass gives no map; the three new keys are added after the
    // inherited ones.
    names!!["embedded_url"] = String::class.java
    names["entity_table_name"] = String::class.java
    names["entity_record_oid"] = String::class.java
    return names
  }

  override fun propertyNames(): MutableSet<String>? {
    return propertyNamesAndTypes()?.keys
  }

  override fun propertyType(columnName: String?): Class<*>? {
    return propertyNamesAndTypes()?.get(columnName)
  }

  var embeddedUrl: String?
    get() = getAsString("embedded_url")
    set(embeddedUrl) = put("embedded_url", embeddedUrl)

  var entityTableName: String?
    get() = getAsString("entity_table_name")
    set(entityTableName) = put("entity_table_name", entityTableName)

  var entityRecordOid: String?
    get() = getAsString("entity_record_oid")
    set(entityRecordOid) = put("entity_record_oid", entityRecordOid)

  override fun toString(): String {
    return ("oid = " + this.oid + " embedded url    = " + this.embeddedUrl + "  entityTableName = " + this.entityTableName + " entityRecordOid = " + this.entityRecordOid)
  }
}
