package com.pelnenix.bearing.net.httpclient

import com.pelnenix.bearing.client.model.Event
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.util.coroutines.work
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** One HTTP call of the Compass API, made when it is waited for or dispatched. */
class HttpRequest(
    private val method: String,
    private val url: String,
    private val body: JSONObject?,
    private val headers: Map<String, String>?
) {
    private var retryEventOid: String? = null

    /** Makes the call on this thread and returns its result. */
    fun waitForResponse(): HttpResult = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Accept", "application/json")
        headers?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        body?.let {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { out -> out.write(it.toString().toByteArray()) }
        }
        val status = connection.responseCode
        // inputStream throws for statuses of 400 and up, so error bodies come from errorStream,
        // which can be null.
        val text = (if (status < 400) connection.inputStream else connection.errorStream)
            ?.bufferedReader()?.use { it.readText() }
        when {
            // Any status of 400 or more is an error, whatever the body.
            status >= 400 -> ErrorHttpResult(status, text, null)
            // An empty or non-JSON body still counts as success, just without json.
            text.isNullOrBlank() -> HttpResult(status, text)
            else -> try {
                JsonHttpResult(status, text, JSONObject(text))
            } catch (e: JSONException) {
                HttpResult(status, text)
            }
        }
    } catch (e: IOException) {
        // Status 0 marks a call that got no response.
        ErrorHttpResult(0, null, e)
    }

    /** Retries a failed call while [eventOid] is still the selected event. */
    fun retryable(eventOid: String) {
        retryEventOid = eventOid
    }

    /** Makes the call in the background and hands its result to [callback]. */
    fun dispatch(callback: ((HttpResult) -> Unit)?) {
        work("HttpRequest", Dispatchers.IO) {
            var result = waitForResponse()
            var tries = 1
            // At most MAX_TRIES calls in all, e.g. with 3 that is one call and two retries.
            // Retrying stops once the selected event changes.
            while (result is ErrorHttpResult && retryEventOid == Event.getSelectedEventOid() && tries < MAX_TRIES) {
                result = waitForResponse()
                tries++
            }
            if (result is ErrorHttpResult) {
                CCLogger.warn("HttpRequest", "dispatch", "$method $url failed: $result")
            }
            // Runs inside the work block started on Dispatchers.IO.
            callback?.invoke(result)
        }
    }

    companion object {
        private const val MAX_TRIES = 3
    }
}

/** The JSON object of a successful response; a failed call raises an IOException. */
fun HttpRequest.asFlow(): Flow<JSONObject> = flow {
    val result = waitForResponse()
    // Only status 200 with a JSON body passes, e.g. 201 or 204 fails too.
    if (result.statusCode != 200 || result !is JsonHttpResult || result.json == null) {
        throw IOException("Request failed: $result")
    }
    emit(result.json)
}.flowOn(Dispatchers.IO)
