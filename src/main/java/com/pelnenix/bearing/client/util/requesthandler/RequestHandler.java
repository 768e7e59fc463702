/*
 * Base of a handler chain. Each handler holds its successor, and a subclass's executeRequest
 * either handles the request or calls runNextRequestHandler to pass it on. Handlers are Parcelable
 * and write their successor, so the rest of the chain is written recursively.
 */
package com.pelnenix.bearing.client.util.requesthandler;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.util.request.Request;

/** A link of a chain of responsibility that handles a request or hands it to its successor. */
public abstract class RequestHandler implements Parcelable {
    protected RequestHandler successorRequest;

    public abstract void executeRequest(Request request);

    public void setSuccessorRequest(RequestHandler successorRequest) {
        this.successorRequest = successorRequest;
    }

    /**
     * Without a successor the request ends here, and nothing reports it.
     */
    protected void runNextRequestHandler(Request request) {
        if (successorRequest != null) {
            successorRequest.executeRequest(request);
        }
    }

    /**
     * Reads back what writeToParcel wrote, finding the successor's class through this class's
     * loader.
     */
    protected void readFromParcel(Parcel source) {
        successorRequest = source.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(successorRequest, flags);
    }
}
