/*
 * Both calls only write an info line to the Android log under one tag; nothing is kept or sent
 * elsewhere, so the log is the only place their arguments appear.
 */
package com.pelnenix.bearing.analytics

import android.os.Bundle
import android.util.Log
import com.pelnenix.util.analytics.TrackedActionType
import com.pelnenix.util.analytics.TrackedParameterContext
import com.pelnenix.util.analytics.TrackedParameterMap
import com.pelnenix.util.analytics.TrackedParameterType

/**
 * Stand-in for the analytics service, which is not rebuilt: it logs what it is given.
 */
object AnalyticsEngine {
    private const val TAG = "AnalyticsEngine"

    @JvmStatic
    fun logEmbeddedVideoMetrics(context: TrackedParameterContext, tableName: String, oid: String) {
        Log.i(TAG, "embeddedVideo $context $tableName $oid")
    }

    @JvmStatic
    fun pageViewed(
        action: TrackedActionType,
        viewType: TrackedParameterType,
        entityOid: String?,
        arguments: Bundle?,
        parameters: TrackedParameterMap
    ) {
        // The arguments bundle is accepted but left out of the logged line.
        Log.i(TAG, "pageViewed $action $viewType $entityOid $parameters")
    }
}
