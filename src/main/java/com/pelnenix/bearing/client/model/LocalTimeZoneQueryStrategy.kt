/*
 * Builds SQL fragments that shift start_datetime by a per-row utc_offset and then to the device's
 * local time, so dates are compared as the device sees them.
 */
package com.pelnenix.bearing.client.model

import com.pelnenix.util.getSingleQuoted

class LocalTimeZoneQueryStrategy(event: Event) : TimeZoneQueryStrategy(event) {
  override val dateComparisonExpression: String
    get() = "strftime('%Y-%m-%d', start_datetime, utc_offset, 'localtime')"

  override val displayTimeExpression: String
    get() = "strftime('%Y %m %d %w', start_datetime, utc_offset, 'localtime')"

  override val beforeEventExpression: String
    get() = "date(start_datetime, utc_offset, 'localtime') < date(" + getStartDateTimeString(event)?.getSingleQuoted() + ", utc_offset, 'localtime')"

  override val afterEventExpression: String
    get() = "date(start_datetime, utc_offset, 'localtime') > date(" + getEndDateTimeString(event)?.getSingleQuoted() + ", utc_offset, 'localtime')"

  /**
   * The subquery adds the utc_offset column, either a constant or a CASE built by getUtcOffsets,
   * which every other expression here relies on.
   */
  override fun getTableOrSubquery(tableName: String): String {
    return "(SELECT " + event.getUtcOffsets() + ", " + tableName + ".* FROM " + tableName + ")"
  }
}
