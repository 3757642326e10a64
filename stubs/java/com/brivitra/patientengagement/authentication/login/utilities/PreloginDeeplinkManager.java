// Borrowed placeholder (orgcard) for prelogin2's PreloginDeeplinkManager: drop at merge.
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;

public class PreloginDeeplinkManager {
    public static boolean handleDeeplink(Context context, OrganizationLogin selectedOrg, String deeplinkUrl) {
        return false;
    }
}
