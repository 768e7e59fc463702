package com.pelnenix.bearing.client.notifications

import com.android.volley.toolbox.RequestFuture
import com.pelnenix.bearing.net.httpclient.NetworkQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runInterruptible

fun stringRequestAsFlow(url: String) : Flow<String> = flow {
    val future = RequestFuture.newFuture<String>()
    val request = NetworkQueue.CCStringRequest(url, future, future)
    NetworkQueue.getInstance().addToRequestQueue(request)
    emit(runInterruptible {
        // this will block until a response is received or the timeout elapses
        future.get(8000, TimeUnit.MILLISECONDS)
    })
}
