@file:JvmName("ApplicationSettingsKt")

package com.pelnenix.bearing.client

/**
 * Checks whether the feature named by this string is enabled.
 *
 * @return true if this feature is enabled; false otherwise.
 */
val String.enabled: Boolean
    get() = ApplicationSettings.isFeatureEnabled(this)
