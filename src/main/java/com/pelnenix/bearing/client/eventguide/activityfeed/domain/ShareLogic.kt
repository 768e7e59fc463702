package com.pelnenix.bearing.client.eventguide.activityfeed.domain

import android.content.Intent
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.FeedItem
import com.pelnenix.bearing.client.model.User

/** What the signed-in user may do with a post on the activity feed. */
object ShareLogic {
    @JvmStatic
    fun isPostedByUser(actorIdent: String?): Boolean = !actorIdent.isNullOrEmpty() && actorIdent == User.getInstance().ident

    /** Another attendee can be messaged where the event has messaging. */
    @JvmStatic
    fun canSendMessage(actorIdent: String?): Boolean =
        !actorIdent.isNullOrEmpty() && !isPostedByUser(actorIdent) &&
            (Event.isFeatureEnabled(Event.Feature.MESSAGING) || Event.isFeatureEnabled(Event.Feature.GROUP_MESSAGING))

    /** The user's own posts can be shared where the event has social sharing. */
    @JvmStatic
    fun canSharePost(actorIdent: String?): Boolean =
        isPostedByUser(actorIdent) && Event.isFeatureEnabled(Event.Feature.SOCIAL_SHARING)

    @JvmStatic
    fun getAppChooserShareIntent(title: String, oid: String?, item: FeedItem, metricsContext: String?): Intent =
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, item.text ?: oid),
            title
        )
}
