/*
 * Handles fullscreen video for the embedded WebView. The custom view the page supplies is added as
 * a separate fullscreen window locked to landscape, while the inline video layout is hidden.
 * customView records whether a fullscreen view is showing. Show and hide each send a
 * toggleRotation broadcast with keyRotationToggle set to true or false, and the one Intent
 * instance is reused with its extra overwritten each time.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.view.StyledConstraintLayout
import java.lang.ref.WeakReference

internal class VideoWebChromeClient internal constructor(private val videoLayout: WeakReference<StyledConstraintLayout?>) :
    WebChromeClient() {

    private val intent = Intent("com.pelnenix.detail.toggleRotation")

    private var customView: View? = null
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)

        // A second show while one is already up is refused through the callback, and the current
        // fullscreen view is left in place.
        if (null != customView) {
            callback?.onCustomViewHidden()
            return
        }

        // Keeps the display awake while the fullscreen video is playing.
        view?.keepScreenOn = true

        customView = view
        val windowManager = customView?.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?

        val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Landscape in either direction, chosen by the sensor and the user's rotation setting.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE

        // Hidden before the window is added, so the inline layout and the fullscreen copy are not
        // both visible.
        videoLayout.get()?.visibility = View.INVISIBLE
        windowManager?.addView(customView, params)

        // Send out broadcast to allow Detail to allow rotation
        intent.putExtra("keyRotationToggle", true)
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)
    }

    override fun onHideCustomView() {
        super.onHideCustomView()

        // A hide without a matching show returns early, so no rotation broadcast goes out.
        if (null == customView) {
            return
        }

        // Send out broadcast to prevent Detail from being able to rotate
        intent.putExtra("keyRotationToggle", false)
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)

        // Uses the custom view's own context, the same one used to add it, so the same window
        // manager removes it.
        val windowManager = customView?.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?

        windowManager?.removeView(customView)
        // Clearing the field lets the next onShowCustomView proceed instead of being refused.
        customView = null

        videoLayout.get()?.visibility = View.VISIBLE
    }

}
