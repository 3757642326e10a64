package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.general.AuthenticationStatusHolder;

/**
 * Tells the hosting application about the signed-in user.
 */
public final class WPAPIUserManager {

    private WPAPIUserManager() {
    }

    /**
     * @return How far the current user is signed in; NOT_AUTHENTICATED before login and after
     * logout.
     */
    public static WPAPIAuthenticationStatus getAuthenticationStatus() {
        return AuthenticationStatusHolder.getAuthenticationStatus();
    }
}
