/*
 * Wraps a platform ProgressDialog, built on the host context, in a DialogFragment that the
 * fragment manager shows and restores.
 */
package com.pelnenix.bearing.client.eventguide.dialog

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** A progress dialog in the app's theme. */
open class ThemedProgressDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = ProgressDialog(requireContext())
}
