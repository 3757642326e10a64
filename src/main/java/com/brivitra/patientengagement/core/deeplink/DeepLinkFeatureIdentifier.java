package com.brivitra.patientengagement.core.deeplink;

/**
 * Features that epichttp links name as their host, e.g. epichttp://orgselect.
 */
public enum DeepLinkFeatureIdentifier {
    ORG_SELECT("orgselect"),
    TOKEN_LOGIN("tokenlogin"),
    LOGOUT("logout"),
    GOTO_SIGNUP("gotosignup"),
    MYCHART_HOME("home"),
    COMMUNITY_MANAGE_LINKED("communitymanagelinked");

    private final String mFeatureString;

    DeepLinkFeatureIdentifier(String featureString) {
        mFeatureString = featureString;
    }

    public String getFeatureString() {
        return mFeatureString;
    }
}
