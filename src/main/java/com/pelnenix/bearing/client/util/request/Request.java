package com.pelnenix.bearing.client.util.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request that runs through a chain of request handlers. It carries the response of the dialog
 * that a handler showed, so that the handler can run again with it.
 */
public abstract class Request implements Parcelable {
    private static final int NO_RESPONSE = Integer.MIN_VALUE;

    private int dialogResponse = NO_RESPONSE;

    public boolean hasDialogResponded() {
        return dialogResponse != NO_RESPONSE;
    }

    public int getDialogResponse() {
        return dialogResponse;
    }

    public void setDialogResponse(int dialogResponse) {
        this.dialogResponse = dialogResponse;
    }

    public void clearDialogResponse() {
        dialogResponse = NO_RESPONSE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dialogResponse);
    }
}
