package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * The organisation whose MyChart the user is signed in to.
 */
public interface IPEOrganization {

    /**
     * Texts an organisation may word for itself.
     */
    enum OrganizationCustomString {
        DETAILED_PUSH_DETAILS_APPOINTMENTS,
        DETAILED_PUSH_DETAILS_MESSAGES,
        DETAILED_PUSH_DETAILS_TEST_RESULTS,
        DETAILED_PUSH_DISCLAIMER,
        EmergencyPhoneNumber,
        ListSeparatorPrimary,
        MyDocuments,
        SWITCH_PATIENTS,
        SelectPatientToView,
        SelectPatientToViewAccessibility,
        SwitchPatients,
        TestResults,
        TestResultsPostText,
        TestResultsPreText
    }

    String getIdentifier();

    String getOrganizationName();

    String getMyChartBrandName();

    String getWebsiteName();

    IPETheme getTheme();

    String getCustomString(Context context, OrganizationCustomString customString);

    String getCustomString(Context context, OrganizationCustomString customString, Map<String, String> parameters);

    boolean shouldSuppressHomepageOnboarding(Context context);

    String getBaseImageUrlPath();

    void getBrandHeader(Context context, IImageLoaderListener listener);

    /**
     * An organisation implements one of the two: the one logo, or a light and a dark one.
     */
    default void getBrandLogo(Context context, IImageLoaderListener listener) {
        getBrandLogo(context, listener, false);
    }

    /**
     * An organisation without a dark logo gives its one logo.
     */
    default void getBrandLogo(Context context, IImageLoaderListener listener, boolean useDarkLogo) {
        getBrandLogo(context, listener);
    }

    boolean isFeatureAvailable(SupportedFeature supportedFeature);

    /**
     * An organisation that reports no licensed features has none enabled.
     */
    default boolean isLicensedFeatureEnabled(String licensedFeature) {
        return false;
    }

    ArrayList<String> getOrganizationAllowedHosts();

    /**
     * An organisation that reports no Acordex licence has none.
     */
    default boolean getHasAcordexLicense() {
        return false;
    }

    /**
     * Cookies of a SAML login that are kept after it; none for an organisation without SAML login.
     */
    default ArrayList<String> getSamlLoginCookiesToPersist() {
        return new ArrayList<>();
    }

    default String getSamlLoginDomainToUseForCookiesToPersist() {
        return "";
    }
}
