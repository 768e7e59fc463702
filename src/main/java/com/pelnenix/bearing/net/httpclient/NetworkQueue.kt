/*
 * Builds one Volley queue on first use and starts it. The queue has a disk cache in the volley
 * folder of the cache dir and uses HurlStack for networking. Requests reach it through a
 * synchronized singleton.
 */
package com.pelnenix.bearing.net.httpclient

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.pelnenix.bearing.client.ApplicationDelegate
import java.io.File

/** The app's Volley request queue. */
class NetworkQueue private constructor() {
    /**
     * Kotlin's lazy is synchronized by default. The queue, its cache and its threads are created
     * on the first addToRequestQueue, not in the constructor.
     */
    private val requestQueue: RequestQueue by lazy {
        RequestQueue(DiskBasedCache(File(ApplicationDelegate.getContext().cacheDir, "volley")), BasicNetwork(HurlStack()))
            .apply { start() }
    }

    fun <T> addToRequestQueue(request: Request<T>): Request<T> = requestQueue.add(request)

    /** A GET whose response is a string, never taken from the cache. */
    class CCStringRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
        StringRequest(Method.GET, url, listener, errorListener) {
        init {
            // Volley caches responses by default. This makes every such request go to the network.
            setShouldCache(false)
        }
    }

    companion object {
        private var instance: NetworkQueue? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): NetworkQueue = instance ?: NetworkQueue().also { instance = it }
    }
}
