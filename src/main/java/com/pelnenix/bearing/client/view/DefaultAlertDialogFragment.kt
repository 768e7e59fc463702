/*
 * Shows an alert dialog built from string resource ids, a string item list and request handlers
 * that the nested Builder writes straight into a new fragment's fields. The same fields are saved
 * to the instance-state bundle and read back in onCreate under matching keys, so a recreated
 * dialog keeps its content and handlers. Tapping an item or the positive button stores the click's
 * `which` value on the main request and then runs the matching handler with that request. The
 * negative button only closes the dialog.
 */
package com.pelnenix.bearing.client.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.pelnenix.bearing.client.util.request.Request
import com.pelnenix.bearing.client.util.requesthandler.RequestHandler

/**
 * An alert dialog whose buttons and items run request handlers with the main request, after
 * setting the dialog's response on it (the item's index, or the button).
 */
class DefaultAlertDialogFragment : DialogFragment() {
    /**
     * String resource ids, where 0 means unset: onCreateDialog leaves out the title, message or
     * button whose id is 0.
     */
    private var title = 0
    private var message = 0
    private var positiveText = 0
    private var negativeText = 0
    /**
     * Set only together with itemsHandler, through Builder.setItems.
     */
    private var items: Array<String>? = null
    private var itemsHandler: RequestHandler? = null
    private var positiveHandler: RequestHandler? = null
    /**
     * Handed to whichever handler runs, after respond has stored the dialog's response on it.
     */
    private var mainRequest: Request? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null on first creation, so the Builder's values stay as they are.
        // Each key must match the one used in onSaveInstanceState.
        savedInstanceState?.run {
            title = getInt("title")
            message = getInt("message")
            positiveText = getInt("positiveText")
            negativeText = getInt("negativeText")
            items = getStringArray("items")
            itemsHandler = getParcelable("itemsHandler")
            positiveHandler = getParcelable("positiveHandler")
            mainRequest = getParcelable("mainRequest")
        }
    }

    /**
     * Handlers and the request go into the bundle as Parcelables, so they must be able to rebuild
     * themselves from the parcel.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("title", title)
        outState.putInt("message", message)
        outState.putInt("positiveText", positiveText)
        outState.putInt("negativeText", negativeText)
        outState.putStringArray("items", items)
        outState.putParcelable("itemsHandler", itemsHandler)
        outState.putParcelable("positiveHandler", positiveHandler)
        outState.putParcelable("mainRequest", mainRequest)
    }

    /**
     * Each part is added only when its field is set, so a dialog with no items and no texts is an
     * empty alert.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext()).apply {
        if (title != 0) setTitle(title)
        if (message != 0) setMessage(message)
        // For a list item, which is its 0-based position, e.g. 2 for the third item.
        items?.let { setItems(it) { _, which -> respond(itemsHandler, which) } }
        // For the positive button, which is DialogInterface.BUTTON_POSITIVE (-1), so the handler
        // can tell it from any item index, and from Request's Integer.MIN_VALUE "no response"
        // marker.
        if (positiveText != 0) setPositiveButton(positiveText) { _, which -> respond(positiveHandler, which) }
        // A null listener only dismisses the dialog: no handler runs and the request keeps
        // whatever response it had.
        if (negativeText != 0) setNegativeButton(negativeText, null)
    }.create()

    /**
     * Storing the response first makes hasDialogResponded() true by the time the handler runs.
     * With no main request the handler is still called, and receives null.
     */
    private fun respond(handler: RequestHandler?, which: Int) {
        mainRequest?.setDialogResponse(which)
        handler?.executeRequest(mainRequest)
    }

    /**
     * Every setter writes into one fragment created up front, and build returns that same
     * instance, so calling build twice yields one fragment.
     */
    class Builder {
        private val fragment = DefaultAlertDialogFragment()

        fun setTitle(title: Int) = apply { fragment.title = title }
        fun setMessage(message: Int) = apply { fragment.message = message }
        fun setPositiveButtonText(text: Int) = apply { fragment.positiveText = text }
        fun setNegativeButtonText(text: Int) = apply { fragment.negativeText = text }
        fun setPositiveRequestHandler(handler: RequestHandler?) = apply { fragment.positiveHandler = handler }
        fun setMainRequest(request: Request?) = apply { fragment.mainRequest = request }

        fun setItems(items: Array<String>, handler: RequestHandler) = apply {
            fragment.items = items
            fragment.itemsHandler = handler
        }

        fun build() = fragment
    }

    companion object {
        const val TAG = "DefaultAlertDialogFragment"
    }
}
