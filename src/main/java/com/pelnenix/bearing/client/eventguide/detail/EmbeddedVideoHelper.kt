/*
 * Top-level helpers that show an embedded video in a WebView on a detail screen and track whether
 * its page has appeared. Register and unregister manage one module-wide local broadcast receiver.
 * It sets isEmbeddedVideoLoaded when the videoStatus broadcast sent by VideoWebViewClient arrives,
 * and both calls reset the flag. setupEmbeddedVideo wires the WebView clients and loads the URL on
 * the main thread, or shows the offline view when there is no network. Views are held by weak
 * reference, so the posted work does not keep them alive.
 */
@file:JvmName("EmbeddedVideoHelper")

package com.pelnenix.bearing.client.eventguide.detail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.net.NetworkAvailabilityCheck
import com.pelnenix.util.analytics.TrackedParameterContext
import com.pelnenix.view.StyledConstraintLayout
import com.cvent.oss.android.util.ThreadUtil
import java.lang.ref.WeakReference

/**
 * Shared file-level state: false after register or unregister, and true once the receiver hears
 * the status action.
 */
var isEmbeddedVideoLoaded = false
/**
 * Holds only the most recently registered receiver, and unregister removes only that one.
 */
private var embeddedVideoReceiver: BroadcastReceiver? = null

fun registerEmbeddedVideoReceiver(context: Context) {
    // Register receiver to figure out when the video has been loaded
    isEmbeddedVideoLoaded = false
    embeddedVideoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.pelnenix.detail.videoStatus" == intent.action) {
                isEmbeddedVideoLoaded = true
            }
        }
    }

    embeddedVideoReceiver?.run {
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(this, IntentFilter("com.pelnenix.detail.videoStatus"))
    }
}

fun unregisterEmbeddedVideoReceiver(context: Context) {
    isEmbeddedVideoLoaded = false
    // Null-safe, so calling unregister without a prior register only resets the flag.
    embeddedVideoReceiver?.let {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(it)
    }
    embeddedVideoReceiver = null
}

fun setupEmbeddedVideo(
    videoUrl: String,
    videoLayout: StyledConstraintLayout?,
    videoProgress: ProgressBar?,
    videoWebView: WebView?,
    videoOffline: LinearLayout?,
    tableName: String,
    oid: String,
) {
    // Each view is wrapped in a weak reference before the main-thread block and the clients
    // capture it; a view collected by then is skipped through get() returning null.
    WeakReference(videoLayout).let { weakContainer ->
        WeakReference(videoProgress).let { weakProgress ->
            WeakReference(videoWebView).let { weakWebView ->
                WeakReference(videoOffline).let { weakOffline ->
                    ThreadUtil.runOnMainThread {
                        val container = weakContainer.get()
                        // The container is made visible in both branches, so the offline view
                        // shows inside it as well.
                        container?.visibility = View.VISIBLE
                        // The network check runs when the posted block executes, not when setup is
                        // called.
                        if (NetworkAvailabilityCheck.isOnline()) {
                            weakWebView.get()?.let { webView ->
                                webView.webViewClient = VideoWebViewClient(weakProgress)
                                webView.webChromeClient = VideoWebChromeClient(weakContainer)
                                webView.settings?.let {
                                    it.javaScriptEnabled = true
                                    it.builtInZoomControls = true
                                    it.loadWithOverviewMode = true
                                }
                                webView.setOnTouchListener(object : View.OnTouchListener {
                                    override fun onTouch(pView: View?, pEventMotion: MotionEvent?): Boolean {
                                        // Logs only on finger lift, so a tap gives one metric
                                        // instead of one for each down or move event.
                                        if (null != pEventMotion && pEventMotion.action == MotionEvent.ACTION_UP) {
                                            AnalyticsEngine.logEmbeddedVideoMetrics(
                                                TrackedParameterContext.ACTION_CONTEXT_DETAIL,
                                                tableName,
                                                oid
                                            )
                                        }
                                        // performClick runs for every event type, and returning
                                        // false leaves the event unconsumed so the WebView still
                                        // handles scrolling and taps.
                                        pView?.performClick()
                                        return false
                                    }
                                })
                                webView.loadUrl(videoUrl)
                            }
                        } else {
                            weakOffline.get()?.visibility = View.VISIBLE
                            // INVISIBLE rather than GONE keeps the WebView's layout space while
                            // the offline view is shown.
                            weakWebView.get()?.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }
}
