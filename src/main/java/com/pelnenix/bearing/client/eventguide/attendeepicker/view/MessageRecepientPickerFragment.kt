/*
 * Screen for choosing the recipients of a new message, built on the shared attendee picker. A Next
 * action in the options menu sends the selected attendees' messaging ids to SendMessageAction. The
 * enabled state and colour of Next are refreshed when the menu is built and after each attendee is
 * added or removed. Its action view is kept in a field so those refreshes can reach it.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.messaging.SendMessageAction
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.util.ActionBarMenuItemStyler
import kotlinx.coroutines.ExperimentalCoroutinesApi

class MessageRecepientPickerFragment : AttendeePickerFragment() {

    val sendMessage = SendMessageAction()

    /**
     * Null until the menu is built, or when the fragment was not attached then; every use is
     * null-safe, so refreshes before that do nothing.
     */
    private var nextMenuActionView: TextView? = null

    override fun setupResources() {
        activity?.setTitle(getString(R.string.my_messages_new_message_title))

        setDefaultEmptyStateText(getString(R.string.messaging_select_recipients_help))
        showEmptyStatePage("emptyStateDefault")

        // No search icon for this case
        binding?.searchIcon?.visibility = View.GONE
        binding?.searchText?.visibility = View.VISIBLE
    }

    override fun addAttendeeToView(attendee: Attendee?, isRemovable: Boolean) {
        super.addAttendeeToView(attendee, isRemovable)
        // Refresh after the superclass has updated the selection, so the count checked is the new
        // one.
        setNextButtonEnabled()
    }

    override fun removeAttendeeFromView(view: View?) {
        super.removeAttendeeFromView(view)
        setNextButtonEnabled()
    }

    @ExperimentalCoroutinesApi
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val nextItem = menu.add(4 shl 14, R.id.action_next, 0, R.string.universal_next)
        nextMenuActionView = buildNextMenuActionView()

        // Sets the starting state from the current selection, since attendees may already be
        // chosen when the menu is created.
        setNextButtonEnabled()

        val text = getString(R.string.universal_next)
        nextMenuActionView?.text = text

        nextItem?.let {
            it.actionView = nextMenuActionView
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    fun buildNextMenuActionView(): TextView? =
        if (null != activity && isAdded)
            ActionBarMenuItemStyler.getStyledTextActionView(
                activity,
                resources.getColor(R.color.cc_medium_grey),
                android.R.color.transparent,
                android.R.color.transparent,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Reads the ids at click time, so the attendees selected at that moment
                        // are used, not those selected when the view was built.
                        sendMessage.startMessage(activity, *viewModel.attendeeMessagingIds.toTypedArray())
                    }
                }
            )
        else null

    fun setNextButtonEnabled() {
        // One or more selected attendees enables Next with the nav bar text colour; none disables
        // it and greys it out.
        if (viewModel.selectedAttendees.size >= 1) {
            nextMenuActionView?.isEnabled = true
            nextMenuActionView?.setTextColor(resources.getColor(R.color.nav_bar_text))
        }
        else {
            nextMenuActionView?.isEnabled = false
            nextMenuActionView?.setTextColor(resources.getColor(R.color.cc_medium_grey))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the send action only after the superclass teardown has run.
        sendMessage.cancel()
    }

}
