/*
 * Adapts View.OnLayoutChangeListener to a single Listener. Each call is tagged with a fixed source
 * id, so one Listener can serve several views and tell which one changed layout.
 */
package com.pelnenix.bearing.generated.callback;

public final class OnLayoutChangeListener implements android.view.View.OnLayoutChangeListener {
    final Listener mListener;
    final int mSourceId;

    public OnLayoutChangeListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onLayoutChange(android.view.View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The view and all eight bounds go through unchanged, after the source id.
        mListener._internalCallbackOnLayoutChange(mSourceId, view, left, top, right, bottom,
                oldLeft, oldTop, oldRight, oldBottom);
    }

    public interface Listener {
        void _internalCallbackOnLayoutChange(int sourceId, android.view.View view, int left, int top,
                int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);
    }
}
