/*
 * Drives the attendee-visibility gate and the activity-feed post options against a Robolectric
 * activity and the CompassServer. It checks the outcome through recorded local broadcasts, the
 * dialogs shown and the state the server records. Each test builds its state with the shared
 * helpers (selectEvent, signIn) and then calls the app entry point. It reads and dismisses each
 * expected dialog with dialog(), so dialogs must be consumed in the order they appear. Work that
 * ends off the main thread is awaited with waitFor before any assertion.
 */
package com.pelnenix.bearing

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.ActivityFeedPostOptionRequest
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.ActivityFeedPostOptionsRequestHandler
import com.pelnenix.bearing.client.eventguide.attendees.handleCheckAttendeeVisibility
import com.pelnenix.bearing.client.model.FeedItem
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequestChainTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own set-up activity and its
     * own CompassServer.
     */
    private val controller = Robolectric.buildActivity(BaseDrawerOrBottomNavActivity::class.java).setup()
    /**
     * A getter rather than a stored value, because controller.recreate() swaps in a new activity
     * and a stored reference would keep the destroyed one.
     */
    private val activity get() = controller.get()
    private val compass = startCompass()
    private val send = "com.pelnenix.visibilitySendMessage"

    /**
     * Idles the main looper so pending fragment transactions and dialog shows run first. It
     * returns null when no fragment has the tag. Otherwise it removes the fragment with commitNow,
     * so a later call in the same test can only find a dialog shown after this one.
     */
    private fun dialog(tag: String = DefaultAlertDialogFragment.TAG): AlertDialog? {
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment? ?: return null
        return (fragment.dialog as AlertDialog).also { activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow() }
    }

    @Test
    fun visibilityGateChecksSignInAndVisibility() {
        val actions = broadcasts(send, "com.pelnenix.visibilityPostFeed")
        // With no user signed in, neither the blank event oid nor E1 gets through: the test
        // expects the login-required dialog and no broadcast at all.
        handleCheckAttendeeVisibility("", send, "A1")
        handleCheckAttendeeVisibility("E1", send, "A1")
        assertTrue(dialog("sessionSchedulingDialog-general-login-required") != null && actions.isEmpty())

        // With only the messaging feature, a hidden user gets no prompt; the action is broadcast
        // with the third argument carried as the visibleMessageOid extra.
        selectEvent(features = "messaging")
        signIn(visible = false)
        handleCheckAttendeeVisibility("E1", send, "A1")
        waitFor { actions.size == 1 }
        assertEquals("A1", actions[0].getStringExtra("visibleMessageOid"))

        signIn(visible = true)
        // A visible user passes straight through with the other action and a null oid, and no
        // default alert dialog is left behind.
        handleCheckAttendeeVisibility("E1", "com.pelnenix.visibilityPostFeed", null)
        waitFor { actions.size == 2 }
        assertNull(dialog())
    }

    @Test
    fun hiddenProfilePromptMakesTheUserVisible() {
        val spinner = broadcasts("com.pelnenix.visibilityStartSpinner", "com.pelnenix.visibilityFinishSpinner")
        val actions = broadcasts(send)
        selectEvent()
        signIn(visible = false)
        // Under the default features a hidden user gets the hidden-profile prompt instead of the
        // broadcast.
        handleCheckAttendeeVisibility("E1", send, null)
        shadowOf(Looper.getMainLooper()).idle()
        // Recreating the activity after the prompt is shown checks that the dialog fragment is
        // restored with the new activity and still works.
        controller.recreate()
        val prompt = dialog()!!
        assertEquals(app().getString(R.string.messaging_hidden_profile_update_body), shadowOf(prompt).message)
        // Confirming the prompt makes the user visible on the server and locally for E1, and then
        // sends the original action. By then only the start-spinner broadcast has been recorded.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { actions.size == 1 }
        assertEquals("com.pelnenix.visibilityStartSpinner", spinner.single().action)
        assertTrue("U1" in compass.visibleUsers && User.getInstance().isVisibleOnAttendeeList("E1"))

        selectEvent(oid = "E9")
        signIn(visible = false)
        handleCheckAttendeeVisibility("E9", "com.pelnenix.visibilityPostFeed", null)
        // For E9 the test waits for a second start-spinner broadcast and then a finish-spinner
        // broadcast, three spinner broadcasts in all.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { spinner.size == 3 }
        assertEquals("com.pelnenix.visibilityFinishSpinner", spinner[2].action)
    }

    /**
     * The same FeedItem fills both item arguments, and "M2" is the value later read back as
     * messageReceiverOid. flag_includes_you is stored as the string "true" or "false".
     */
    private fun post(oid: String, actor: String?, flagged: Boolean = false) = FeedItem().apply {
        setOid(oid)
        put("text", "Great keynote")
        put("flag_includes_you", flagged.toString())
    }.let { ActivityFeedPostOptionRequest(actor, "typePost", it, it, "M2", null) }

    /**
     * Reads every label from the list dialog's adapter and then clicks the last one, so callers
     * get the options shown and also trigger the final option (Flag, Flagged or Delete post).
     */
    private fun options(request: ActivityFeedPostOptionRequest): List<String> {
        ActivityFeedPostOptionsRequestHandler().executeRequest(request)
        val dialog = dialog()!!
        val labels = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        shadowOf(dialog).clickOnItem(labels.size - 1)
        return labels
    }

    @Test
    fun postOptionsRunThePickedAction() {
        val sent = broadcasts("com.pelnenix.activityfeed.composeNewMessage", "com.pelnenix.activityfeed.feedItemDeleted", "com.pelnenix.game.playerAction")
        selectEvent()
        // The actor ident differs from the signed-in user's ident-U1, so this is someone else's
        // post.
        val other = { post("P2", "ident-U2") }
        ActivityFeedPostOptionsRequestHandler().executeRequest(other())
        // Picking the first option while signed out leads to the login-required dialog instead of
        // an action.
        shadowOf(dialog()).clickOnItem(0)
        assertTrue(dialog("sessionSchedulingDialog-general-login-required") != null)

        signIn()
        ActivityFeedPostOptionsRequestHandler().executeRequest(other())
        shadowOf(dialog()).clickOnItem(0)
        waitFor { sent.size == 1 }
        assertEquals("M2", sent[0].getStringExtra("messageReceiverOid"))

        // Flag needs the positive confirmation that follows before the server's flag count for P2
        // reaches 1.
        assertEquals(listOf("Send message", "Flag"), options(other()))
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { compass.flags["P2"] == 1 }
        // With flag_includes_you true the last option reads Flagged, and confirming it brings the
        // count back to 0.
        assertEquals(listOf("Send message", "Flagged"), options(post("P2", "ident-U2", flagged = true)))
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { compass.flags["P2"] == 0 }

        // The actor matches signIn's ident, so the options switch to Share and Delete post.
        val own = { post("P1", "ident-U1") }
        ActivityFeedPostOptionsRequestHandler().executeRequest(own())
        shadowOf(dialog()).clickOnItem(0)
        // Share starts a chooser intent and sends no local broadcast.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app()).nextStartedActivity.action)
        assertEquals(listOf("Share", "Delete post"), options(own()))
        // Delete runs without a confirmation click: the post leaves the server's posts, and the
        // deletion broadcast carries the deleted FeedItem as a parcelable.
        waitFor { "P1" !in compass.posts && sent.size == 3 }
        assertEquals("P1", (sent[2].getParcelableExtra<FeedItem>("changedFeedItemDeleted"))?.oid)
    }
}
