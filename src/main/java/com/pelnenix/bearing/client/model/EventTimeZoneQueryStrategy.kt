/*
 * Builds SQL fragments that compare start_datetime as stored, with no offset applied, so dates are
 * judged in the event's own time and the table is queried directly.
 */
package com.pelnenix.bearing.client.model

import com.pelnenix.util.getSingleQuoted

class EventTimeZoneQueryStrategy(event: Event) : TimeZoneQueryStrategy(event) {
  override fun getTableOrSubquery(tableName: String): String {
    return tableName
  }

  override val displayTimeExpression: String
    get() = "strftime('%Y %m %d %w', start_datetime)"

  override val dateComparisonExpression: String
    get() = "strftime('%Y-%m-%d', start_datetime)"

  override val beforeEventExpression: String
    get() = "start_datetime < " + getStartDateString(event)?.getSingleQuoted()

  /**
   * Moving the end date forward one day keeps events on the last day itself out of the after-event
   * set.
   */
  override val afterEventExpression: String
    get() = "start_datetime > date(" + getEndDateString(event)?.getSingleQuoted() + ", '1 day')"
}
