/*
 * Returns the first record of the given class whose entity table name and oid match, or null at
 * once when either is null or blank.
 */
@file:JvmName("SyncObjectKt")

package com.pelnenix.bearing.client.model

fun <T: SyncObject> getRelatedObject(clazz: Class<T>,
                                tableName: String?,
                                oid: String?): T? {
  return if (tableName.isNullOrBlank() || oid.isNullOrBlank()) null
  else SyncObject.findFirstByCriteria<T>(clazz, "entity_table_name = ? and entity_record_oid = ?", tableName, oid)
}
