package com.pelnenix.bearing.client.util.request

import com.pelnenix.bearing.client.util.requesthandler.RequestHandler

/** Chains request handlers in the order they are added. */
class RequestBuilder {
    private val handlers = ArrayList<RequestHandler>()

    fun chainRequest(handler: RequestHandler) = apply {
        handlers.lastOrNull()?.setSuccessorRequest(handler)
        handlers.add(handler)
    }

    fun build(): RequestHandler = handlers.first()
}
