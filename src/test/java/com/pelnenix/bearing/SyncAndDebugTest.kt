/*
 * Checks notification sync, the sync service's completion message, the debug date-time picker and
 * the diagnostics redownload against the CompassServer. Sync runs through NotificationSync, whose
 * results are read back from the local Notification rows with states(). Tests wait with waitFor on
 * log counts, content observer callbacks or Messenger replies, because the work finishes off the
 * main thread. Stopping the server partway through each sync test checks what happens when
 * requests fail.
 */
package com.pelnenix.bearing

import android.content.Intent
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.os.Parcel
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.client.debug.fragment.DebugDateTimePickerFragment
import com.pelnenix.bearing.client.debug.fragment.FeatureCheckedChangeListener
import com.pelnenix.bearing.client.debug.fragment.RedownloadSelectedEventBlock
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.bearing.client.model.AppSetting
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.EventNotification
import com.pelnenix.bearing.client.model.EventSetting
import com.pelnenix.bearing.client.model.Notification
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.notifications.NotificationSync
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class SyncAndDebugTest {
    private val compass = startCompass()

    /**
     * Lists every stored Notification sorted by oid as "oid:state", so checks compare both which
     * rows exist and their read state.
     */
    private fun states() = (SyncObject.findByCriteria(false, Notification::class.java, null, null, "oid", null))
        .map { it.oid + ":" + it.getAsString("notification_state") }

    @Test
    fun syncSavesTheNewNotificationsOfTheActiveEvent() {
        selectEvent()
        // N1 is saved beforehand as READ, to show that a later sync does not overwrite its local
        // state.
        EventNotification().apply { setOid("N1"); put("created_at", "2026-03-07 08:00:00"); put("notification_state", "READ"); save() }
        var changes = 0
        // Counts change notifications on E1's notifications URI, the signal that the second sync
        // wrote new rows.
        app().contentResolver.registerContentObserver(EventContentProvider.buildEntityUri("E1", "notifications").build(), false,
            object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) { changes++ }
            })
        val logs = { ShadowLog.getLogsForTag("NotificationSync").size }
        // Started with the flag set to true, sync writes a single log entry under its tag and
        // leaves the stored rows unchanged.
        NotificationSync(AtomicBoolean(true)).sync()
        waitFor { logs() == 1 }
        assertEquals(listOf("N1:READ"), states())
        // With the flag false, N2 arrives as UNREAD while N1 keeps its local READ state, and one
        // content change is sent.
        NotificationSync(AtomicBoolean()).sync()
        waitFor { changes == 1 }
        assertEquals(listOf("N1:READ", "N2:UNREAD"), states())

        // With the server stopped, the failed sync logs a second entry and leaves the stored rows
        // as they were.
        compass.stop()
        NotificationSync(AtomicBoolean()).sync()
        waitFor { logs() == 2 }
        assertEquals(listOf("N1:READ", "N2:UNREAD"), states())
    }

    @Test
    fun syncServiceTaskSavesAndAlwaysReportsDone() {
        selectEvent()
        AppSetting().apply { setOid("apid"); put("value", "apid-1"); save() }
        val done = mutableListOf<Any?>()
        // The handler records each reply's obj, which is how the service path reports completion.
        val messenger = Messenger(Handler(Looper.getMainLooper()) { done.add(it.obj); true })
        NotificationSync(AtomicBoolean()).sync(messenger)
        waitFor { done.size == 1 }
        assertEquals(listOf("N1:UNREAD", "N2:UNREAD"), states())
        // The stored apid value is what the server records as a subscribed device.
        assertTrue("apid-1" in compass.subscribedDevices)
        assertTrue(EventSetting.settingValueForName("notificationLastSyncDate")!!.startsWith("2026-03-07T08:30:01"))

        // With the server stopped a reply still arrives, carrying the NotificationSync class name
        // as its obj.
        compass.stop()
        NotificationSync(AtomicBoolean()).sync(messenger)
        waitFor { done.size == 2 }
        assertEquals(NotificationSync::class.java.name, done[1])
    }

    class Target : Fragment() {
        val results = mutableListOf<Int>()

        @Deprecated("test") override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Encodes each result as requestCode × 10 + resultCode: request 42 with result 1 gives
            // 421, and with result 0 it gives 420.
            results.add(requestCode * 10 + resultCode)
        }
    }

    @Test
    fun debugPickerSetsAndClearsTheCustomTime() {
        selectEvent()
        val activity = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity::class.java).setup().get()
        val target = Target()
        activity.supportFragmentManager.beginTransaction().add(target, "target").commitNow()
        // Each call makes a new picker aimed at the target with request code 42; showNow makes its
        // view available at once.
        fun picker() = DebugDateTimePickerFragment().apply {
            @Suppress("DEPRECATION") setTargetFragment(target, 42)
            showNow(activity.supportFragmentManager, "picker")
        }
        val picker = picker()
        // DatePicker months are zero-based, so 2 is the third month, and the picked day of month
        // is 8.
        picker.requireView().requireViewById<DatePicker>(R.id.date_picker).updateDate(2026, 2, 8)
        picker.requireView().requireViewById<TimePicker>(R.id.time_picker).apply { hour = 14; minute = 30 }
        picker.requireView().requireViewById<android.view.View>(R.id.set_button).performClick()
        // The set time is stored under customTime_ plus the selected event oid, in epoch
        // milliseconds.
        val stored = prefs().getLong("customTime_E1", -1)
        assertEquals(picker.dateTime.timeInMillis, stored)
        assertEquals(8, picker.dateTime[java.util.Calendar.DAY_OF_MONTH])
        assertEquals(14, picker.dateTime[java.util.Calendar.HOUR_OF_DAY])
        // Clear stores 0 for the key and reports result code 0, after set reported 1.
        picker().requireView().requireViewById<android.view.View>(R.id.clear_button).performClick()
        assertEquals(0L, prefs().getLong("customTime_E1", -1))
        assertEquals(listOf(421, 420), target.results)
        // Both buttons dismiss the picker, so no fragment with that tag remains.
        waitFor { activity.supportFragmentManager.findFragmentByTag("picker") == null }

        val features = mutableMapOf<String?, Boolean>()
        // The listener writes the feature's key with the checked state, and a null button is
        // accepted.
        FeatureCheckedChangeListener(features, Event.Feature.GROUP_MESSAGING).onCheckedChanged(null, true)
        assertEquals(mapOf("group_messaging" to true), features)
    }

    @Test
    fun diagnosticsRedownloadTheEventDatabase() {
        selectEvent()
        Session().apply { setOid("OLD"); save() }
        // runBlocking's scope is passed in as the block's argument.
        val redownload = { runBlocking { RedownloadSelectedEventBlock()(this) } }
        // The redownload replaces the local sessions, so OLD is gone and only the server's S1 and
        // S2 remain.
        redownload()
        assertEquals(listOf("S1", "S2"), SyncObject.findByCriteria(false, Session::class.java, null, null, "oid", null).map { it.oid })
        selectEvent(oid = "E9")
        // For E9 the redownload writes to the DiagnosticFragment log tag.
        redownload()
        assertTrue(ShadowLog.getLogsForTag("DiagnosticFragment").isNotEmpty())
        PreferencesHelper.setSelectedEventOid(null)
        // With no event selected the block throws IllegalArgumentException.
        assertTrue(runCatching { redownload() }.exceptionOrNull() is IllegalArgumentException)

        val request = EventDownloadRequest.Builder("E1").eventJSON(JSONObject().put("name", "Summit")).build()
        // setDataPosition(0) rewinds the parcel so the request is read from the start; the round
        // trip must keep eventJSON.
        val parcel = Parcel.obtain().apply { writeParcelable(request, 0); setDataPosition(0) }
        assertEquals("Summit", parcel.readParcelable<EventDownloadRequest>(javaClass.classLoader)!!.eventJSON!!.getString("name"))
    }
}
