/*
 * Finds the name and avatar views once, when the holder is made from attendee_list_item, and fills
 * them again for each bound row.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.controller.attendeelist.model.AttendeeListItem

/** Shows an attendee's name and, for a "drawable://" avatar, that drawable. */
class AttendeeListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.requireViewById(R.id.attendee_name)
    val avatar: ImageView = view.requireViewById(R.id.attendee_avatar)

    fun bind(item: AttendeeListItem, isSelected: Boolean) {
        name.text = item.displayName
        itemView.isSelected = isSelected
        val drawable = item.avatarUrl?.removePrefix("drawable://")?.takeIf { it != item.avatarUrl }
        // The image is cleared for any other avatar, so a recycled row does not keep the previous
        // item's picture.
        if (drawable != null) avatar.setImageResource(drawable.toInt()) else avatar.setImageDrawable(null)
    }

    companion object {
        /**
         * Inflates with attachToRoot false because the RecyclerView attaches the view itself.
         */
        @JvmStatic
        fun create(parent: ViewGroup) = AttendeeListItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.attendee_list_item, parent, false)
        )
    }
}
