/*
 * Exercises schedule display code: time-zone query strategies and header text, the date spinner's
 * loaded date lists, the parsing of schedule rows from a cursor, and small form and host helpers.
 * Every test runs with the JVM default zone forced to UTC, so "local time" differs from the
 * event's zone and the date conversions become visible. Sessions are saved into the event database
 * with session() and read back through each strategy's own SQL by sessionDates(). View models come
 * from ViewModelProvider with a fresh ViewModelStore and the app's factories, and asynchronous
 * loads are awaited with waitFor.
 */
package com.pelnenix.bearing

import android.database.MatrixCursor
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.CallbackViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.pelnenix.bearing.client.annotation.DBContext
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.ActivityViewModelStoreProducer
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.SelectedEventSupplier
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.getOrPut
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.getValue
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.setValue
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.AllSessionsScheduleDateSpinnerViewModel
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.MyScheduleDateSpinnerViewModel
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleDateSpinnerViewModelFactory
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemData
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.TimeZoneViewModel
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.TimeZoneViewModelFactory
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.EventTimeZoneQueryStrategy
import com.pelnenix.bearing.client.model.LocalTimeZoneQueryStrategy
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.TimeZoneDisplay
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.model.getUtcOffsets
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.bearing.client.util.db.StorageManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    private val defaultZone = TimeZone.getDefault()

    /**
     * With local time set to UTC, the local strategy and the event strategy give different dates
     * for late-evening New York sessions.
     */
    @Before
    fun localTimeIsUtc() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

    /**
     * The default zone is JVM-wide, so leaving it at UTC would affect tests that run later in the
     * same process.
     */
    @After
    fun restoreTimeZone() = TimeZone.setDefault(defaultZone)

    /**
     * start_datetime is stored as a plain "yyyy-MM-dd HH:mm:ss" string in the event's own time.
     */
    private fun session(oid: String, start: String) = Session().apply {
        setOid(oid)
        put("start_datetime", start)
        save()
    }

    /**
     * Builds the query from the strategy's date expression and its table-or-subquery, orders by
     * start_datetime, and reads column 0 row by row until moveToNext fails; use closes the cursor.
     */
    private fun sessionDates(event: Event): List<String> {
        val strategy = TimeZoneDisplay.getTimeZoneStrategy(event)
        val db = StorageManager.getInstance().getDatabase(DBContext.DBContextType.EVENT)
        return db.rawQuery(
            "SELECT ${strategy.dateComparisonExpression} FROM ${strategy.getTableOrSubquery("sessions")} ORDER BY start_datetime", null
        ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    @Test
    fun sessionDatesAndHeaderFollowTheEventsDisplayType() {
        val event = selectEvent()
        session("S1", "2026-03-07 09:00:00")
        session("S2", "2026-03-08 22:30:00")
        // The default features include attendee_adjustable_timezone, yet with no display type set
        // the event strategy applies and dates stay as stored.
        assertTrue(TimeZoneDisplay.getTimeZoneStrategy(event) is EventTimeZoneQueryStrategy)
        assertEquals(listOf("2026-03-07", "2026-03-08"), sessionDates(event))

        TimeZoneDisplay.setTimeZoneDisplayType("E1", TimeZoneDisplay.DisplayType.LOCAL)
        assertTrue(TimeZoneDisplay.getTimeZoneStrategy(event) is LocalTimeZoneQueryStrategy)
        // 22:30 EDT on the 8th (after the change to daylight time) is 02:30 UTC on the 9th
        assertEquals(listOf("2026-03-07", "2026-03-09"), sessionDates(event))
        // New York's offset changes within the event's dates, so the offset SQL is a CASE
        // expression, whereas Tokyo gives a single literal in the next test.
        assertTrue(event.getUtcOffsets().startsWith("CASE WHEN"))

        val model = ViewModelProvider(ViewModelStore(), TimeZoneViewModelFactory(event)).get(TimeZoneViewModel::class.java)
        assertEquals("Times shown in your local time zone", model.timeZoneHeaderText)
        // the 7th at midnight UTC is still the 6th in New York: the date stays the one picked
        model.selectedDateValue = "2026-03-07"
        // In local mode the selected date is noon of the picked day in the default zone (UTC
        // here).
        assertEquals("2026-03-07 12:00", SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(model.selectedDate!!))
        // The header text is checked only after selectedDateValue is set again, and in event mode
        // the zone name follows the selected date: Standard before the clock change, Daylight
        // after it.
        TimeZoneDisplay.setTimeZoneDisplayType("E1", TimeZoneDisplay.DisplayType.EVENT)
        model.selectedDateValue = "2026-03-07"
        assertEquals("Times shown in Eastern Standard Time", model.timeZoneHeaderText)
        model.selectedDateValue = "2026-03-09"
        assertEquals("Times shown in Eastern Daylight Time", model.timeZoneHeaderText)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { timeZone = event.timeZone() }
        // The two sentinel values map to noon, in the event's zone, one day before start_date and
        // one day after end_date.
        model.selectedDateValue = "Before event"
        assertEquals("2026-03-06 12:00", format.format(model.selectedDate!!))
        model.selectedDateValue = "After event"
        assertEquals("2026-03-10 12:00", format.format(model.selectedDate!!))
    }

    @Test
    fun localTimeNeedsTheAdjustableTimeZoneFeature() {
        // Without attendee_adjustable_timezone the LOCAL setting is ignored. Tokyo is nine hours
        // ahead of UTC, so 9 × 60 gives a fixed '-540 minutes' offset.
        val event = selectEvent(features = "messaging", timeZone = "Asia/Tokyo")
        TimeZoneDisplay.setTimeZoneDisplayType("E1", TimeZoneDisplay.DisplayType.LOCAL)
        assertFalse(TimeZoneDisplay.getUseLocalTime(event))
        assertTrue(TimeZoneDisplay.getTimeZoneStrategy(event) is EventTimeZoneQueryStrategy)
        assertEquals("'-540 minutes' AS utc_offset", event.getUtcOffsets())
    }

    @Test
    fun dateSpinnerDeliversTheDatesAndReloadsOnChange() {
        // S0 falls before start_date and S3 after end_date, so neither gets its own entry; both
        // only add the Before event and After event labels.
        val event = selectEvent()
        session("S0", "2026-03-05 10:00:00")
        session("S1", "2026-03-07 09:00:00")
        session("S3", "2026-03-12 10:00:00")
        val uri = EventContentProvider.buildEntityUri("E1", "sessions").build()
        val provider = ViewModelProvider(ViewModelStore(), ScheduleDateSpinnerViewModelFactory(event, uri, uri))
        val model = provider.get(AllSessionsScheduleDateSpinnerViewModel::class.java)
        val delivered = mutableListOf<List<String>>()
        // Assigning the callback is what the test waits on for delivery; the load finishes off the
        // main thread, hence waitFor.
        model.callback = object : CallbackViewModel.ViewModelCallbacks<List<String>> {
            override fun onLoadFinished(oldData: List<String>?, data: List<String>) {
                delivered.add(data)
            }
        }
        waitFor { delivered.size == 1 }
        assertEquals(listOf("Before event", "2026-03-07", "After event"), delivered[0])

        // Reloading on content change must be switched on before notifyChange, or the second
        // delivery is never made.
        model.enableReloadWhenContentChanged = true
        session("S2", "2026-03-09 16:00:00")
        app().contentResolver.notifyChange(uri, null)
        waitFor { delivered.size == 2 }
        assertEquals(listOf("Before event", "2026-03-07", "2026-03-09", "After event"), delivered[1])

        // The spinner factory serves both spinner view model classes and throws
        // IllegalArgumentException for any other class.
        assertTrue(provider.get(MyScheduleDateSpinnerViewModel::class.java) is MyScheduleDateSpinnerViewModel)
        val refused = runCatching { provider.get(TimeZoneViewModel::class.java) }.exceptionOrNull()
        assertTrue(refused is IllegalArgumentException)
    }

    @Test
    fun scheduleRowsReadEachColumn() {
        // The rows cover the value forms the parser must accept: t/true/1 for true, 0/false/f for
        // false, null counts, a non-numeric count and an empty schedule_item_oid.
        val cursor = MatrixCursor(
            arrayOf("oid", "name", "schedule_item_oid", "registration_status", "is_editable", "my_invitation_is_organizer", "sent_invitees_count", "non_declined_sent_invitees_count", "capacity_type")
        )
        cursor.addRow(arrayOf("S1", "Keynote", "I1", null, "t", "true", "3", "x", "limited"))
        cursor.addRow(arrayOf("S2", "Panel", "I2", "pending_registration", "0", "1", null, "2", "limited"))
        cursor.addRow(arrayOf("S3", "Lunch", "", "pending_unregistration", "false", "f", "1", "1", null))
        val rows = ScheduleListItemData.buildScheduleListItemData(cursor)

        assertEquals(listOf("Keynote", "Panel", "Lunch"), rows.map { it.name })
        assertEquals(listOf(true, false, false), rows.map { it.isEditable })
        assertEquals(listOf(true, true, false), rows.map { it.isOrganizer })
        // A null count becomes 0, and so does the unparseable "x" in the next column.
        assertEquals(listOf(3, 0, 1), rows.map { it.numOfInviteesSent })
        assertEquals(listOf(0, 2, 1), rows.map { it.numOfNoneDeclinedSent })
        // Only the first row counts as scheduled: it has an item oid and no registration status.
        // The pending registration and the empty oid both rule the other rows out.
        assertEquals(listOf(true, false, false), rows.map { it.isScheduled })
        assertEquals(listOf(false, true, true), rows.map { it.isReservationPending })
        assertEquals(
            listOf(Session.CAPACITY_STATUS_SCHEDULED, Session.CAPACITY_STATUS_PENDING, Session.CAPACITY_STATUS_PENDING),
            rows.map { it.getCapacityStatus(false, User()) }
        )
        // A null cursor yields an empty list, not an exception.
        assertTrue(ScheduleListItemData.buildScheduleListItemData(null).isEmpty())
    }

    /**
     * title is delegated to the handle through the imported getValue/setValue, keyed by the
     * property name "title".
     */
    class FormViewModel(handle: SavedStateHandle) : ViewModel() {
        var title: String? by handle
    }

    @Test
    fun customItemFormKeepsItsStateAndFindsItsHost() {
        val handle = SavedStateHandle()
        // getOrPut stores the default only when the key is absent; the second call returns the
        // existing "Lunch" and ignores "Dinner".
        assertEquals("Lunch", handle.getOrPut("title", "Lunch"))
        assertEquals("Lunch", handle.getOrPut("title", "Dinner"))
        val model = FormViewModel(handle)
        model.title = "Coffee"
        assertEquals("Coffee", handle.get<String>("title"))
        assertEquals("Coffee", model.title)

        // Before any event is selected the supplier returns null.
        assertEquals(null, SelectedEventSupplier())
        selectEvent()
        assertEquals("E1", SelectedEventSupplier()?.oid)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "form").commitNow()
        // The fragment must be attached with commitNow before the producer is invoked, since it
        // returns the host activity's ViewModelStore.
        assertEquals(activity.viewModelStore, ActivityViewModelStoreProducer(fragment)())
    }
}
