package com.pelnenix.bearing.client.global.controller

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.game.model.PlayerAction

/** An activity of the game-enabled app. The gamification itself is not rebuilt: its trigger is a broadcast. */
open class BaseGameActivity : FragmentActivity() {
    companion object {
        @JvmStatic
        fun triggerPlayerActionViaBroadcast(triggerName: PlayerAction.TriggerName) {
            // Sent locally, so only receivers in this process get it. The trigger travels as its
            // enum name.
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                .sendBroadcast(Intent("com.pelnenix.game.playerAction").putExtra("triggerName", triggerName.name))
        }
    }
}
