package com.pelnenix.bearing.client.eventguide.activityfeed.presentation

import com.pelnenix.bearing.client.model.FeedItem
import com.pelnenix.bearing.client.util.request.Request
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * The options asked for on an activity feed item: [feedItem] is set for a post, [flaggableItem] is
 * what a flag applies to.
 */
@Parcelize
class ActivityFeedPostOptionRequest(
    val actorIdent: String?,
    val type: String?,
    val feedItem: FeedItem?,
    val flaggableItem: FeedItem,
    val messageReceiverOid: String?,
    val metricsContext: String?
) : Request() {
    @IgnoredOnParcel
    var menuActionsList: List<String> = emptyList()

    val feedItemOid: String? get() = feedItem?.oid
}
