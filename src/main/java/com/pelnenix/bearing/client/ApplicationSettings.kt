package com.pelnenix.bearing.client

import com.pelnenix.bearing.client.model.AppSetting

object ApplicationSettings {
    /** A feature is enabled when the app setting of its name is "true". */
    @JvmStatic
    fun isFeatureEnabled(feature: String): Boolean = AppSetting.settingValueForName(feature).toBoolean()
}
