/*
 * Web client for the embedded video. It shows the progress bar while a page loads and hides it
 * when loading finishes or an error is reported. When the page first becomes visible it sends the
 * local videoStatus broadcast that EmbeddedVideoHelper's receiver uses to set
 * isEmbeddedVideoLoaded.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference

internal class VideoWebViewClient internal constructor(private val progressBar: WeakReference<ProgressBar?>) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        progressBar.get()?.visibility = View.VISIBLE
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        progressBar.get()?.visibility = View.GONE
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // This callback can also fire for failed sub-resources, and the bar is hidden in every
        // case, so a failing image also ends the spinner.
        progressBar.get()?.visibility = View.GONE
        super.onReceivedError(view, request, error)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        // Broadcasts through the WebView's own context; if the view or its context is null,
        // nothing is sent.
        view?.context?.let {
            LocalBroadcastManager.getInstance(it)
                .sendBroadcast(Intent("com.pelnenix.detail.videoStatus"))
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning false keeps every navigation inside this WebView rather than handing it to
        // another app.
        return false
    }
}
