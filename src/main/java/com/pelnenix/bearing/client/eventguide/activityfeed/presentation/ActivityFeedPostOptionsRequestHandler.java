package com.pelnenix.bearing.client.eventguide.activityfeed.presentation;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.activityfeed.domain.ShareLogic;
import com.pelnenix.bearing.client.eventguide.messaging.util.MessagingHelper;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.bearing.client.util.requesthandler.LoginRequiredRequestHandler;
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler;
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * When a user clicks the 'options' button on the activity posted on the activity feed
 * this class display options for available actions and handle these appropriately
 */
public class ActivityFeedPostOptionsRequestHandler extends RequestHandler {

    @Override
    public int describeContents() {
        // Parcel contents hold no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void executeRequest(Request request) {
        // this handler can only deal with activity feed post option requests
        if( ! (request instanceof ActivityFeedPostOptionRequest)) {
            // Other request types are ignored.
            return;
        }

        ActivityFeedPostOptionRequest alertRequest = (ActivityFeedPostOptionRequest)request;

        if (alertRequest.hasDialogResponded()) { //this would be 2nd run through of the handler based on user input
            int dialogResponse = alertRequest.getDialogResponse();
            // The response is a position in the menu, mapped back to an action key through the
            // list stored by showListDialog. An index outside that list throws.
            String actionText = alertRequest.getMenuActionsList().get(dialogResponse);

            // take the requested action based on search key
            switch (actionText) {
                // These keys must match the ones added in showListDialog. An unknown key does
                // nothing.
                case "menuActionSendMessage":
                    handleSendMessage(alertRequest);
                    break;

                case "menuActionShare":
                    handleShare(alertRequest);
                    break;

                case "menuActionFlag":
                    handleFlag(alertRequest);
                    break;

                case "menuActionDelete":
                    handleDelete(alertRequest);
                    break;
            }
        } else {
            showListDialog(alertRequest);
        }
    }

    /** This method gets called the initial time this handler is processed so that a dialog is presented */
    private void showListDialog(ActivityFeedPostOptionRequest request)
    {
        DefaultAlertDialogFragment.Builder builder = new DefaultAlertDialogFragment.Builder();
        builder.setTitle(R.string.activity_feed_post_post_options);
        // Labels and actions must be added in the same order and in pairs, because the chosen
        // label's position selects the action.
        List<String> listLabels = new ArrayList<>();
        List<String> listActions = new ArrayList<>();

        // add send message action if can send message
        if (ShareLogic.canSendMessage(request.getActorIdent())) {
            listLabels.add(ApplicationDelegate.getContext().getString(R.string.universal_send_direct_message));
            listActions.add("menuActionSendMessage");
        }

        if ("typePost".equals(request.getType())) {
            if (ShareLogic.canSharePost(request.getActorIdent())) {
                listLabels.add(ApplicationDelegate.getContext().getString(R.string.detail_page_share_share_to_social));
                listActions.add("menuActionShare");
            }
        }

        // add flag or delete post with different texts based whether actor/current user
        if (ShareLogic.isPostedByUser(request.getActorIdent()) && request.getFeedItem()!= null) {
            listLabels.add(ApplicationDelegate.getContext().getString(R.string.activity_feed_post_delete_post_button));
            listActions.add("menuActionDelete");
        } else {
            // This branch always adds a flag entry, so the menu always has at least one item.
            if (request.getFlaggableItem().getFlagIncludesYou()) {
                listLabels.add(ApplicationDelegate.getContext().getString(R.string.activity_feed_flagged_dialog_flagged_button));
            } else {
                listLabels.add(ApplicationDelegate.getContext().getString(R.string.activity_feed_flag_dialog_flag_button));
            }
            listActions.add("menuActionFlag");
        }

        // present the menu
        builder.setItems(listLabels.toArray(new String[0]), this);
        // Stored on the request so the second pass can turn the selected position back into an
        // action key.
        request.setMenuActionsList(listActions);
        builder.setMainRequest(request);

        // Nothing is shown unless the application context is an ApplicationDelegate.
        if (ApplicationDelegate.getContext() instanceof ApplicationDelegate) {
            ((ApplicationDelegate) ApplicationDelegate.getContext()).showDialog(builder.build(), DefaultAlertDialogFragment.TAG);
        }
    }

    /** Sending message to the actor of the activity feed item selected */
    private void handleSendMessage(ActivityFeedPostOptionRequest alertRequest) {
        if( ! AuthenticationHelper.isAuthenticated()) {
            showLoginDialog(alertRequest);
        } else {
            Intent intent;

            // use compose new message view if messaging is group messaging and have NOT yet exchanged messages with the actor
            if (Event.isFeatureEnabled(Event.Feature.GROUP_MESSAGING) &&
                !MessagingHelper.hasExchangedMessages(alertRequest.getMessageReceiverOid())){
                // The action strings must match what the feed's local receivers listen for.
                intent = new Intent("com.pelnenix.activityfeed.composeNewMessage");
            } else { // use reply view to send message
                intent = new Intent("com.pelnenix.activityfeed.sendMessageItem");
            }

            intent.putExtra("messageReceiverOid", alertRequest.getMessageReceiverOid());
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
        }
    }

    /** Share the item using the native share UI */
    private void handleShare(ActivityFeedPostOptionRequest actionExecutor) {
        FeedItem item = actionExecutor.getFeedItem();
        BaseGameActivity.triggerPlayerActionViaBroadcast(PlayerAction.TriggerName.SOCIAL_SHARE);

        FeedItem.FeedItemObject objectBlob = item.getObject();
        // oid is null when the feed item has no object.
        String oid = (null != objectBlob) ? objectBlob.getOid() : null;
        Intent sendIntent = ShareLogic.getAppChooserShareIntent(
            ApplicationDelegate.getContext().getString(R.string.detail_page_share_social_share),
            oid, item, actionExecutor.getMetricsContext()
        );

        // Needed because the chooser is started from the application context, not from an
        // Activity.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationDelegate.getContext().startActivity(sendIntent);
    }

    /* flag the selected feed item; requires a logged in user */
    private void handleFlag(ActivityFeedPostOptionRequest alertRequest) {
        if( ! AuthenticationHelper.isAuthenticated()) {
            showLoginDialog(alertRequest);
        } else {
            // Cleared so the flag handler receives the request without this menu's selection.
            alertRequest.clearDialogResponse();
            ActivityFeedFlagRequestHandler flagHandler = new ActivityFeedFlagRequestHandler();
            flagHandler.executeRequest(alertRequest);
        }
    }

    /* delete app feed post for logged in user**/
    private void handleDelete(ActivityFeedPostOptionRequest actionExecutor) {
        // Without a selected event or a post oid, nothing is sent and no removal is broadcast.
        final String eventOid = Event.getSelectedEventOid();
        if( eventOid == null ) {
            return;
        }

        String oid = actionExecutor.getFeedItemOid();

        if( oid == null ) {
            return;
        }

        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_ACTIVITY_FEED_POST);
        builder.appendPath(oid);
        String urlToDelete = builder.toString();

        // Dispatched with no callback. The removal broadcast below goes out at once and does not
        // wait for the server's answer.
        HttpRequest httpRequest = CompassHttpClient.getInstance().delete(urlToDelete, null, null);
        // The retry is tied to the selected event oid.
        httpRequest.retryable(eventOid);
        httpRequest.dispatch(null);

        // send out a broadcast message to have the posted item removed from the activity feed
        Intent intent = new Intent("com.pelnenix.activityfeed.feedItemDeleted");
        intent.putExtra("changedFeedItemDeleted", actionExecutor.getFeedItem());
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    /** Convenience method to display the login dialog */
    private void showLoginDialog(ActivityFeedPostOptionRequest alertRequest) {
        LoginRequiredRequestHandler requestHandler = new LoginRequiredRequestHandler();
        // Uses the general login-required dialog variant.
        requestHandler.setLoginRequiredDialogType("sessionSchedulingDialog-general-login-required");
        requestHandler.executeRequest(alertRequest);
    }

    /**
     * Lets the handler travel inside a Parcel together with dialog state.
     */
    public static final Parcelable.Creator<ActivityFeedPostOptionsRequestHandler> CREATOR = new Parcelable.Creator<ActivityFeedPostOptionsRequestHandler>() {
        @Override
        public ActivityFeedPostOptionsRequestHandler createFromParcel(Parcel source) {
            return new ActivityFeedPostOptionsRequestHandler(source);
        }

        @Override
        public ActivityFeedPostOptionsRequestHandler[] newArray(int size) {
            return new ActivityFeedPostOptionsRequestHandler[size];
        }
    };

    private ActivityFeedPostOptionsRequestHandler(Parcel source) {
        // State is restored from the parcel by the base class.
        this.readFromParcel(source);
    }

    public ActivityFeedPostOptionsRequestHandler() {}
}
