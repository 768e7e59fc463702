/*
 * Shows a fixed list of attendee items in a RecyclerView, with each row built and bound by
 * AttendeeListItemViewHolder. The list is passed in at construction and never changed here, so the
 * item count is always its size.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui.AttendeeListItemViewHolder

class RecipientListRecyclerAdapter(private val attendeeItems: List<AttendeeListItem>)
    : RecyclerView.Adapter<AttendeeListItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendeeListItemViewHolder {
        return AttendeeListItemViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: AttendeeListItemViewHolder, position: Int) {
        holder.bind(attendeeItems[position],false)
    }

    override fun getItemCount(): Int {
        return attendeeItems.size
    }
}
