package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.pm.PackageManager;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CookieStore;

/**
 * The device's secondary logins (passcode, fingerprint) set up for an organisation; each is
 * remembered per organisation in the CookieStore.
 */
public final class AddDeviceService {

    private AddDeviceService() {
    }

    public static boolean isPasscodeEnabled(WebServer server) {
        return server != null && CookieStore.getBoolean(server.getOrganizationId() + "isPasscodeEnabled", false);
    }

    public static boolean isTouchIdEnabled(Context context, WebServer server) {
        return server != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                && CookieStore.getBoolean(server.getOrganizationId() + "isTouchIdEnabled", false);
    }
}
