/*
 * Builds the date spinner list with one query. Each row under the spinner URI is mapped in SQL to
 * 'before', 'after' or its date string, using expressions from the event's time-zone strategy, and
 * the distinct values are then ordered with the labels at the ends. Loading starts in the
 * constructor and runs again when watched content changes, if the base class allows reloads.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel

import android.content.IntentFilter
import android.net.Uri
import androidx.lifecycle.ObservedViewModel
import androidx.lifecycle.viewModelScope
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.TimeZoneDisplay
import com.pelnenix.util.asSequence
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the values of the schedule's date spinner: "before event" when a session starts before the
 * event, each session date (yyyy-MM-dd), and "after event" when a session starts after it, in the
 * time zone the event's display type picks.
 */
abstract class ScheduleDateSpinnerViewModel(
    private val event: Event,
    private val spinnerUri: Uri,
    observedUri: Uri?
) : ObservedViewModel<List<String>>(observedUri) {

    /**
     * Returns an empty filter with no actions, and a new one is created on each read.
     */
    override val broadcastIntentFilter: IntentFilter?
        get() = IntentFilter()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch(Dispatchers.Main) {
            contentChanged = false
            // The query runs on the IO dispatcher, and its result is delivered back on the main
            // dispatcher.
            deliverResult(withContext(Dispatchers.IO) { querySpinnerValues() })
        }
    }

    private fun querySpinnerValues(): List<String> {
        val context = ApplicationDelegate.getContext()
        val strategy = TimeZoneDisplay.getTimeZoneStrategy(event)
        val before = context.getString(R.string.schedule_schedule_before_event)
        val after = context.getString(R.string.schedule_schedule_after_event)
        val projection = arrayOf(
            "CASE WHEN ${strategy.beforeEventExpression} THEN 'before' " +
                "WHEN ${strategy.afterEventExpression} THEN 'after' " +
                "ELSE ${strategy.dateComparisonExpression} END AS spinner_value"
        )
        // Rows come back in start order, but the set keeps one copy of each value. A null cursor
        // gives no values and so an empty list.
        val values = context.contentResolver.query(spinnerUri, projection, null, null, "start_datetime")?.use { cursor ->
            cursor.asSequence().map { it.getString(0) }.toSet()
        } ?: emptySet()
        // Dates sort as text, which matches date order for yyyy-MM-dd. For example, a set holding
        // 'before' and two dates gives the before label, then the earlier date, then the later
        // one.
        return listOfNotNull(before.takeIf { "before" in values }) +
            values.filter { it != "before" && it != "after" }.sorted() +
            listOfNotNull(after.takeIf { "after" in values })
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // A content change reloads the list only when the base class's flag allows it.
        if (enableReloadWhenContentChanged) {
            load()
        }
    }
}
