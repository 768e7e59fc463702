package com.pelnenix.bearing.net.httpclient

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.pelnenix.bearing.client.ApplicationDelegate

/** The app's Volley request queue. */
class NetworkQueue private constructor() {
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(ApplicationDelegate.getContext()) }

    fun <T> addToRequestQueue(request: Request<T>): Request<T> = requestQueue.add(request)

    /** A GET whose response is a string, never taken from the cache. */
    class CCStringRequest(url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
        StringRequest(Method.GET, url, listener, errorListener) {
        init {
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
