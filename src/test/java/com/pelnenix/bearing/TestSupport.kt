/*
 * Shared test helpers that set up app state and observe asynchronous results. They start a
 * CompassServer and point the serverUrl preference at it, save and select an event, sign in a
 * fixed user, save attendees and switch network state, and they capture local broadcasts and run
 * the main looper until a condition holds. Tests call them in a fixed order: the CompassServer
 * first, then the event, then the user, so later requests go to that server for that event.
 */
package com.pelnenix.bearing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.global.helper.PreferencesHelper
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.User
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.CompassServer

fun app() = RuntimeEnvironment.getApplication() as ApplicationDelegate

/**
 * The app's preferences file; tests read per-event keys such as customTime_E1 from it.
 */
fun prefs() = app().getSharedPreferences("bearing", Context.MODE_PRIVATE)

/** Starts a fresh Compass stand-in and points the app's server setting at it. */
fun startCompass(): CompassServer = CompassServer("stubs/compass-data.json").also {
    // apply updates the in-memory preferences at once, so requests made right after see the new
    // URL.
    prefs().edit().putString("serverUrl", it.baseUrl).apply()
}

/** Saves an event as the stand-in's data has it and selects it. */
fun selectEvent(
    features: String = "group_messaging,messaging,social_sharing,attendee_adjustable_timezone",
    timeZone: String = "America/New_York",
    oid: String = "E1"
): Event {
    // The oid is marked as selected before the Event row is saved, so code that looks up the
    // selected event finds this one.
    PreferencesHelper.setSelectedEventOid(oid)
    return Event().apply {
        setOid(oid)
        put("time_zone", timeZone)
        put("start_date", "2026-03-07")
        put("end_date", "2026-03-09")
        put("features", features)
        save()
    }
}

/**
 * Always U1 with ident-U1; the feed tests compare a post's actor against this ident to tell own
 * posts from others.
 */
fun signIn(visible: Boolean = false): User = User().apply {
    setOid("U1")
    ident = "ident-U1"
    setVisibleOnAttendeeList(visible)
    save()
}

/** Runs the main looper until [condition] holds, for work done on other threads. */
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    // The deadline is fixed once, so the condition is polled until timeoutMs has passed in total.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // Throws IllegalStateException("timed out") instead of looping forever when the condition
        // never holds.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives background threads time to post their results before the next
        // idle.
        Thread.sleep(10)
    }
}

/** Records the local broadcasts of [actions]. */
fun broadcasts(vararg actions: String): MutableList<Intent> = mutableListOf<Intent>().also { list ->
    LocalBroadcastManager.getInstance(app()).registerReceiver(object : BroadcastReceiver() {
        // Every matching intent is appended in the order it arrives, so tests can index and count
        // them.
        override fun onReceive(context: Context, intent: Intent) {
            list.add(intent)
        }
    }, IntentFilter().apply { actions.forEach { addAction(it) } })
}

/** Runs [block] on a background thread, as the app's worker-thread calls expect. */
fun <T> background(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(block).get()

/**
 * Online sets a connected Wi-Fi network as the active network; offline sets none.
 */
fun setOnline(online: Boolean) {
    val manager = app().getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
    shadowOf(manager).setActiveNetworkInfo(if (online) org.robolectric.shadows.ShadowNetworkInfo.newInstance(
        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) else null)
}

/**
 * messaging_id is "M" + oid, so "A7" becomes "MA7".
 */
fun attendee(oid: String, first: String?, last: String?) = com.pelnenix.bearing.client.model.Attendee().apply {
    setOid(oid)
    put("first_name", first)
    put("last_name", last)
    put("messaging_id", "M$oid")
    save()
}
