/*
 * Supplies the host activity's ViewModelStore as a function, so view models are scoped to the
 * activity.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(
    private val fragment: Fragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // Throws IllegalStateException if the fragment is not attached to an activity.
        return fragment.requireActivity().viewModelStore
    }

}
