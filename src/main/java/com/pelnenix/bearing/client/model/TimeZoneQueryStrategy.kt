package com.pelnenix.bearing.client.model

/**
 * Handles the differences between local TZ and event times.
 */
sealed class TimeZoneQueryStrategy constructor(protected val event: Event) {
  abstract val displayTimeExpression: String
  /**
   * All other expressions assume this source. The local strategy adds utc_offset here.
   */
  abstract fun getTableOrSubquery(tableName: String): String
  abstract val beforeEventExpression: String
  abstract val afterEventExpression: String
  abstract val dateComparisonExpression: String
}
