/*
 * Builds a clickable text view for an action bar item whose background changes while pressed. With
 * no activity it returns null.
 */
package com.pelnenix.bearing.client.util

import android.app.Activity
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.TextView

object ActionBarMenuItemStyler {
    /** A text view for an action bar item, in [textColor] on the given backgrounds, that runs [listener]. */
    @JvmStatic
    fun getStyledTextActionView(
        activity: Activity?,
        textColor: Int,
        backgroundColor: Int,
        pressedBackgroundColor: Int,
        listener: View.OnClickListener
    ): TextView? = activity?.let {
        TextView(it).apply {
            setTextColor(textColor)
            background = StateListDrawable().apply {
                // StateListDrawable uses the first state set that matches. The empty set matches
                // every state, so the pressed entry must come first. Both colours go to
                // getDrawable, so they must be resource ids.
                addState(intArrayOf(android.R.attr.state_pressed), it.getDrawable(pressedBackgroundColor))
                addState(intArrayOf(), it.getDrawable(backgroundColor))
            }
            // These are raw pixels, not scaled for screen density.
            setPadding(24, 0, 24, 0)
            setOnClickListener(listener)
        }
    }
}
