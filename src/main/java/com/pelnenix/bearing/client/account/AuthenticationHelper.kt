package com.pelnenix.bearing.client.account

import com.pelnenix.bearing.client.model.User

/** Stand-in for sign-in, which is not rebuilt: a stored user with an ident is signed in. */
object AuthenticationHelper {
    @JvmStatic
    fun isAuthenticated(): Boolean = !User.getInstance().ident.isNullOrEmpty()
}
