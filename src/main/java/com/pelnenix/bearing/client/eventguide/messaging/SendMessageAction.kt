package com.pelnenix.bearing.client.eventguide.messaging

import android.app.Activity
import android.content.Intent
import com.pelnenix.bearing.client.eventguide.messaging.util.MessagingHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Opens the channel with the chosen recipients and ends the picker with it as its result. */
class SendMessageAction {
    private var job: Job? = null

    fun startMessage(activity: Activity?, vararg messagingIds: String) {
        job = MainScope().launch {
            val channel = MessagingHelper.processChannel(messagingIds.toList()) ?: return@launch
            activity?.setResult(Activity.RESULT_OK, Intent().putExtras(channel))
            activity?.finish()
        }
    }

    fun cancel() {
        job?.cancel()
    }
}
