/*
 * Names for tracked actions, contexts and parameters, plus a map from parameter to value.
 */
package com.pelnenix.util.analytics

enum class TrackedParameterContext { ACTION_CONTEXT_DETAIL }

enum class TrackedActionType { EVENT_PAGE_VIEWED }

enum class TrackedParameterType { VIEW_TYPE_LIST, VIEW_TITLE }

class TrackedParameterMap : HashMap<TrackedParameterType, String>()
