package com.pelnenix.bearing.client.eventguide.messaging.util

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

object JsonUtil {
    private val gson = Gson()

    /** The fields of [value] as a map, as PubNub publishes them. */
    @JvmStatic
    fun toMap(value: Any): Map<String, Any?> =
        gson.fromJson(gson.toJsonTree(value), object : TypeToken<Map<String, Any?>>() {}.type)

    @JvmStatic
    fun <T> fromJson(json: JsonElement, type: Class<T>): T = gson.fromJson(json, type)
}
