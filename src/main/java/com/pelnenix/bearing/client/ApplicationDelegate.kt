/*
 * The application object stores itself as the process-wide instance when created and watches every
 * activity's lifecycle, so code that holds no activity can still show dialogs. It keeps the most
 * recently resumed activity and drops it on pause. getContext relies on onCreate having run, since
 * the instance is lateinit and reading it earlier throws.
 */
package com.pelnenix.bearing.client

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnenix.bearing.client.global.helper.PreferencesHelper

class ApplicationDelegate : Application(), Application.ActivityLifecycleCallbacks {
    private var resumedActivity: FragmentActivity? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(this)
    }

    /** Shows [dialog] on the resumed activity, if there is one. */
    fun showDialog(dialog: DialogFragment, tag: String?) {
        resumedActivity?.let { dialog.show(it.supportFragmentManager, tag) }
    }

    override fun onActivityResumed(activity: Activity) {
        // An activity that is not a FragmentActivity clears the reference, so showDialog then does
        // nothing.
        resumedActivity = activity as? FragmentActivity
    }

    override fun onActivityPaused(activity: Activity) {
        // Only the tracked activity clears it, so a late pause of another activity leaves the
        // current one in place.
        if (resumedActivity === activity) resumedActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private lateinit var instance: ApplicationDelegate

        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun getActiveEventOid(): String? = PreferencesHelper.getSelectedEventOid()
    }
}
