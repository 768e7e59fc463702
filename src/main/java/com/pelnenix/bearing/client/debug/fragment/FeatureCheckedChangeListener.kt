package com.pelnenix.bearing.client.debug.fragment

import android.widget.CompoundButton
import com.pelnenix.bearing.client.model.Event

/**
 * A Checked Change Listener that stores the checked state of the feature in a map.
 *
 * @param features A map that maps String features to booleans.
 * @param feature The feature whose value is used as the key.
 */
internal class FeatureCheckedChangeListener(
    private val features: MutableMap<String?, Boolean>,
    private val feature: Event.Feature
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Each toggle overwrites the entry under feature.value(), so the map holds only the latest
     * state per feature.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        features.put(feature.value(), isChecked)
    }

}
