package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * Kinds of session token sent in the Authorization header, with the header's prefix.
 */
public enum TokenType {
    MyChart("MyChart "),
    MyChartLegacyTicket("MyChart "),
    OAuth2("Bearer "),
    PreloginCovidStatus("MyChart ");

    private final String mAuthHeaderPrefix;

    TokenType(String authHeaderPrefix) {
        mAuthHeaderPrefix = authHeaderPrefix;
    }

    public String getAuthHeaderPrefix() {
        return mAuthHeaderPrefix;
    }
}
