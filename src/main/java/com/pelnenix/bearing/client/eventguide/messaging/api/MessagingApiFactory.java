/*
 * Returns a new PublicanMessagingAPI for messaging calls after checking the event's group
 * messaging feature flag.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import com.pelnenix.bearing.client.model.Event;

public final class MessagingApiFactory {
    public static final MessagingAPI createMessagingAPI() {
        return Event.isFeatureEnabled(Event.Feature.GROUP_MESSAGING) ? new PublicanMessagingAPI() : new PublicanMessagingAPI();
    }
}
