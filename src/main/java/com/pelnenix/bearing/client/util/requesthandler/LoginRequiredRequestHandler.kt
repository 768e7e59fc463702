/*
 * Lets the request pass down the chain when the user is authenticated. Otherwise it shows a
 * login-required alert through the application, tagged with loginRequiredDialogType, and runs no
 * successor.
 */
package com.pelnenix.bearing.client.util.requesthandler

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.util.request.Request
import com.pelnenix.bearing.client.view.DefaultAlertDialogFragment
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/** Runs the next handler for a signed-in user; else shows the login dialog, tagged with its type. */
@Parcelize
class LoginRequiredRequestHandler : RequestHandler() {
    /**
     * This property is not parceled, so a handler recreated from a parcel has a null dialog type.
     */
    @IgnoredOnParcel
    var loginRequiredDialogType: String? = null

    override fun executeRequest(request: Request?) {
        if (AuthenticationHelper.isAuthenticated()) {
            runNextRequestHandler(request)
            return
        }
        // The application context is later cast to ApplicationDelegate. Any other Context type
        // would throw ClassCastException.
        val builder = DefaultAlertDialogFragment.Builder()
        builder.setTitle(R.string.login_required_title)
        builder.setMessage(R.string.login_required_body)
        builder.setPositiveButtonText(R.string.universal_ok)
        // The dialog keeps the request as its main request.
        builder.setMainRequest(request)
        (ApplicationDelegate.getContext() as ApplicationDelegate).showDialog(builder.build(), loginRequiredDialogType)
    }
}
