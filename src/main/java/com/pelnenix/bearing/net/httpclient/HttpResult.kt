package com.pelnenix.bearing.net.httpclient

import org.json.JSONObject

open class HttpResult(val statusCode: Int, val body: String?) {
    override fun toString() = "${javaClass.simpleName}(statusCode=$statusCode, body=$body)"
}

/** A response whose body is a JSON object. */
class JsonHttpResult(statusCode: Int, body: String?, val json: JSONObject?) : HttpResult(statusCode, body)

/** A request that failed with an error status or no response. */
class ErrorHttpResult(statusCode: Int, body: String?, val error: Exception?) : HttpResult(statusCode, body)
