package com.pelnenix.bearing.client.eventguide.messaging.view.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.client.eventguide.messaging.view.adapter.RecipientListRecyclerAdapter
import com.pelnenix.bearing.client.eventguide.messaging.viewmodel.RecipientListViewModel
import com.pelnenix.bearing.client.global.controller.RecyclerFragment
import com.pelnenix.bearing.widget.BaseDrawerOrBottomNavActivity
import com.pelnenix.util.analytics.TrackedActionType
import com.pelnenix.util.analytics.TrackedParameterMap
import com.pelnenix.util.analytics.TrackedParameterType
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists a message's recipients.
 */
class RecipientListFragment : RecyclerFragment() {

    override fun onStart() {
        super.onStart()
        val recipientListViewModel = ViewModelProvider(this).get(RecipientListViewModel::class.java)
        // Null when there are no arguments or no "attendee_list" key, in which case no loading is
        // started and the list stays empty.
        val recipients = arguments?.getStringArray("attendee_list")?.toList()

        //load the recyclerview
        recipients?.let { attendees ->
            recipientListViewModel.viewModelScope.launch {
                val attendeeListItems = recipientListViewModel.loadAttendeeListItems(attendees)

                // Views must only be touched on the main thread, so the adapter is installed after
                // switching to Main.
                withContext(Dispatchers.Main) {
                    recyclerView.adapter = RecipientListRecyclerAdapter(attendeeListItems)
                    // onStart runs every time the fragment becomes visible, so this guard stops a
                    // new divider from being stacked on each restart.
                    if (recyclerView.itemDecorationCount == 0) {
                        recyclerView.addItemDecoration(DividerItemDecoration(activity, RecyclerView.VERTICAL))
                    }
                }
            }
        }

        activity?.title = getString(R.string.messaging_recipient_details)

        // Reports a list-type page view with the fragment arguments and the same title that is
        // shown in the activity.
        AnalyticsEngine.pageViewed(
            TrackedActionType.EVENT_PAGE_VIEWED,
            TrackedParameterType.VIEW_TYPE_LIST,
            null,
            arguments,
            TrackedParameterMap().apply {
                put(TrackedParameterType.VIEW_TITLE, getString(R.string.messaging_recipient_details))
            }
        )
    }

    override fun onResume() {
        // Only hosts of type BaseDrawerOrBottomNavActivity get the up button; any other activity
        // is left unchanged.
        super.onResume()
        (activity as? BaseDrawerOrBottomNavActivity)?.showUpButton()
    }

    override fun getContentId() = R.layout.recipient_list_layout
}
