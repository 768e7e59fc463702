/*
 * Robolectric tests of shared app helpers: feature flags read from saved app settings, lookups of
 * records related to a table row, concurrent row counting on first use of a table, the
 * accessibility helpers' node info, progress-dialog dismissal, and a data-binding class. Each test
 * saves the records it needs and checks only observable results.
 */
package com.pelnenix.bearing

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.client.enabled
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragmentKt.dismissProgressDialog
import com.pelnenix.bearing.client.model.AppSetting
import com.pelnenix.bearing.client.model.EmbeddedVideo
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.model.VirtualRoom
import com.pelnenix.bearing.client.model.getRelatedObject
import com.pelnenix.bearing.client.util.AccessibilityUtility
import com.pelnenix.bearing.databinding.MeListLayoutBindingImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseTest {
    @Test
    fun featureIsEnabledOnlyWhenTheAppSettingsEnableIt() {
        // An AppSetting's oid names the feature and its "value" string decides it. "true" enables
        // the feature, "false" does not, and an oid with no saved setting counts as disabled.
        AppSetting().apply { setOid("beacons"); put("value", "true"); save() }
        AppSetting().apply { setOid("kiosk"); put("value", "false"); save() }
        assertTrue("beacons".enabled)
        assertFalse("kiosk".enabled)
        assertFalse("unknown".enabled)
    }

    @Test
    fun relatedRecordsAreFoundByTableAndOid() {
        selectEvent()
        // Both records point at row S1 of "sessions" through their table name and record oid. The
        // class passed to getRelatedObject picks which of the two is found.
        EmbeddedVideo().apply { setOid("V1"); embeddedUrl = "https://video/1"; entityTableName = "sessions"; entityRecordOid = "S1"; save() }
        VirtualRoom().apply { setOid("R1"); webcastUrl = "https://live/1"; entityTableName = "sessions"; entityRecordOid = "S1"; save() }
        assertEquals("https://video/1", getRelatedObject(EmbeddedVideo::class.java, "sessions", "S1")?.embeddedUrl)
        assertEquals("https://live/1", getRelatedObject(VirtualRoom::class.java, "sessions", "S1")?.webcastUrl)
        // A lookup fails softly, returning null, for an unknown row oid, a blank table name, or a
        // null oid.
        assertNull(getRelatedObject(EmbeddedVideo::class.java, "sessions", "S2"))
        assertNull(getRelatedObject(EmbeddedVideo::class.java, " ", "S1"))
        assertNull(getRelatedObject(EmbeddedVideo::class.java, "sessions", null))
    }

    @Test
    fun twoThreadsFirstUsingATableBothFindIt() {
        val pool = java.util.concurrent.Executors.newFixedThreadPool(2)
        // Each of the 20 rounds selects a new event oid, R0 to R19, so the Session count runs on a
        // table used for the first time in that event.
        repeat(20) { i ->
            selectEvent(oid = "R$i")
            // The barrier holds each thread until both have arrived, so the two getCount calls
            // start together and race on that first use. Both must return 0; an exception in
            // either thread is rethrown by get() and fails the test.
            val start = java.util.concurrent.CyclicBarrier(2)
            (1..2).map { pool.submit<Long> { start.await(); SyncObject.getCount(Session::class.java) } }.forEach { assertEquals(0L, it.get()) }
        }
    }

    /**
     * Fills a fresh node from the view's own accessibility delegate, so the assertions see what
     * the helpers installed. The !! fails the test if no delegate was set.
     */
    private fun nodeInfo(view: View) = AccessibilityNodeInfoCompat.obtain().also {
        ViewCompat.getAccessibilityDelegate(view)!!.onInitializeAccessibilityNodeInfo(view, it)
    }

    @Test
    fun accessibilityHelpersDescribeTheView() {
        val context = app()
        val view = TextView(context)
        AccessibilityUtility.setContentDescription(view, "Agenda")
        assertEquals("Agenda", nodeInfo(view).contentDescription)

        // Role "menu" becomes the node's class name, and a collapsed state (false) labels the
        // click action "Expand category".
        AccessibilityUtility.setExpandableMenuRoleStateDescr(view, "menu", false, "Tracks", context)
        val menu = nodeInfo(view)
        assertEquals("menu", menu.className)
        assertEquals("Expand category", menu.actionList.single { it.id == AccessibilityNodeInfoCompat.ACTION_CLICK }.label)

        // Passing true for ACTION_EXPAND labels that action "Collapse category".
        AccessibilityUtility.setExpandCollapseAction(view, AccessibilityNodeInfoCompat.ACTION_EXPAND, true, context)
        assertEquals("Collapse category", nodeInfo(view).actionList.single { it.id == AccessibilityNodeInfoCompat.ACTION_EXPAND }.label)

        // The double-tap text replaces the click action's label set above.
        AccessibilityUtility.setDoubleTapContent(view, "open the agenda")
        assertEquals("open the agenda", nodeInfo(view).actionList.single { it.id == AccessibilityNodeInfoCompat.ACTION_CLICK }.label)

        val list = RecyclerView(context)
        // After removeListIndicator the list reports a row count of 0 to accessibility services.
        AccessibilityUtility.removeListIndicator(list)
        val info = AccessibilityNodeInfoCompat.obtain()
        list.compatAccessibilityDelegate!!.onInitializeAccessibilityNodeInfo(list, info)
        assertEquals(0, info.collectionInfo.rowCount)
    }

    @Test
    fun dismissProgressDialogDismissesOnlyAnAddedDialog() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = ThemedProgressDialogFragment()
        // The function returns null both for no dialog and for a dialog that was never added. It
        // returns Unit only when it dismisses one.
        assertNull(dismissProgressDialog(null))
        assertNull(dismissProgressDialog(dialog))
        dialog.show(activity.supportFragmentManager, "progress")
        // Applies the show right away, so the dialog is added before it is dismissed.
        activity.supportFragmentManager.executePendingTransactions()
        assertEquals(Unit, dismissProgressDialog(dialog))
        // Applies the dismissal so that isAdded can be checked.
        activity.supportFragmentManager.executePendingTransactions()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun meListBindingBindsItsViews() {
        val root = LayoutInflater.from(app()).inflate(R.layout.me_list_layout, null)
        // Binds the inflated layout without a binding component. After executePendingBindings
        // nothing may be left pending.
        val binding = MeListLayoutBindingImpl(null, root)
        binding.executePendingBindings()
        assertEquals(root, binding.root)
        assertFalse(binding.hasPendingBindings())
    }
}
