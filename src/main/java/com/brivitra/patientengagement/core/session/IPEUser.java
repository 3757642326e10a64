package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentApisKt;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * The signed-in user: who the web services act for.
 */
public interface IPEUser extends IPEPerson {

    /**
     * @return The base URL of the user's organisation for the kind of service.
     */
    String getWebServiceUrl(UrlType urlType);

    /**
     * @return The session token of the kind, sent in the Authorization header.
     */
    String getToken(TokenType tokenType);

    /**
     * @return The locale sent with requests in X-Epic-Locale, e.g. en-US.
     */
    String getLocaleString();

    /**
     * @return The locale the server is asked to answer the user's requests in, e.g. en-US.
     */
    String getCommandLocaleString();

    /**
     * @return The device identifier sent with requests in X-Epic-DeviceID.
     */
    String getDeviceID();

    /**
     * @return The identifier the organisation's server knows this application by, sent as AppID.
     */
    default String getAppID() {
        IApplicationComponentAPI applicationApi = ComponentApisKt.getApplicationApi();
        return applicationApi != null ? applicationApi.getApplicationId() : null;
    }


    /**
     * @return Whether the user may only act for the people they are a proxy for, not as a patient
     * themselves.
     */
    default boolean isRestrictedToProxySubjectAccess() {
        return false;
    }

    /**
     * @return The user's own patient record, or null when the user only sees other people's.
     */
    default IPEPatient getPatient() {
        return null;
    }

    /**
     * @return Whether the user is a patient themselves, not only a proxy for others.
     */
    default boolean isPatient() {
        return getPatient() != null;
    }

    /**
     * @return The cookie that ties the user's requests to one server of the organisation, or null.
     */
    String getSessionAffinityCookie();

    /**
     * Keeps the cookie that ties the user's requests to one server of the organisation; null drops
     * it.
     */
    void setSessionAffinityCookie(String cookie);

    /**
     * Records whether the user signed in through MyChart Central.
     */
    void setIsLoginWithCentral(boolean isLoginWithCentral);
}
