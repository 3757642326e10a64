package epic.mychart.android.library.general

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus

/**
 * Holds how far the current user is signed in. The login flow raises it, logout resets it.
 */
object AuthenticationStatusHolder {

    @JvmStatic
    @Volatile
    var authenticationStatus: WPAPIAuthenticationStatus = WPAPIAuthenticationStatus.NOT_AUTHENTICATED
}
