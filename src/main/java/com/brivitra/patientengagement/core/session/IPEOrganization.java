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

    void getBrandLogo(Context context, IImageLoaderListener listener, boolean useDarkLogo);

    boolean isFeatureAvailable(SupportedFeature supportedFeature);

    boolean isLicensedFeatureEnabled(String licensedFeature);

    ArrayList<String> getOrganizationAllowedHosts();

    boolean getHasAcordexLicense();
}
