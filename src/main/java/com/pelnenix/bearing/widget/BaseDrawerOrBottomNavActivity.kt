package com.pelnenix.bearing.widget

import com.pelnenix.bearing.client.global.controller.BaseGameActivity

/** The activity that hosts the app's screens. */
open class BaseDrawerOrBottomNavActivity : BaseGameActivity() {
    fun showUpButton() {
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
