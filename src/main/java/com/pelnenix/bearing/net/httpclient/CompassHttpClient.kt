/*
 * A single shared client hands out an unsent HttpRequest for GET, PUT, POST or DELETE, carrying
 * the URL, the optional JSON body and the headers.
 */
package com.pelnenix.bearing.net.httpclient

import org.json.JSONObject

/** Makes the requests of the Compass API. */
class CompassHttpClient private constructor() {
    /**
     * Nothing goes over the network here: the call happens only when the returned request is
     * waited for or dispatched.
     */
    fun get(url: String, body: JSONObject?, headers: Map<String, String>?) = HttpRequest("GET", url, body, headers)

    fun put(url: String, body: JSONObject?, headers: Map<String, String>?) = HttpRequest("PUT", url, body, headers)

    fun post(url: String, body: JSONObject?, headers: Map<String, String>?) = HttpRequest("POST", url, body, headers)

    fun delete(url: String, body: JSONObject?, headers: Map<String, String>?) = HttpRequest("DELETE", url, body, headers)

    companion object {
        private val instance = CompassHttpClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
