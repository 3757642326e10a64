/*
 * The signed-in user as the authenticate web service describes them: a person with a username,
 * the services available to them, and the patients they can act for.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyChartUser extends MyChartPatient {
    @SerializedName("Username")
    private String mUsername;

    @SerializedName("IsPatient")
    private boolean mIsPatient;

    @SerializedName("SelectedEncryptionMethod")
    private TicketEncryptionMethod mSelectedEncryptionMethod;

    @SerializedName("Available2017Features")
    private List<EpicServicesAvailable2017> mAvailable2017Features;

    @SerializedName("Available2019Features")
    private List<EpicServicesAvailable2019> mAvailable2019Features;

    @SerializedName("Available2020Features")
    private List<EpicServicesAvailable2020> mAvailable2020Features;

    @SerializedName("Available2021Features")
    private List<EpicServicesAvailable2021> mAvailable2021Features;

    @SerializedName("Available2024Features")
    private List<EpicServicesAvailable2024> mAvailable2024Features;

    @SerializedName("LicensedFeatures")
    private List<String> mLicensedFeatures;

    @SerializedName("AllowedHosts")
    private List<String> mAllowedHosts;

    /** The patients this user can see: themselves if they are a patient, then their proxy subjects. */
    private transient List<MyChartPatient> mPatientData;

    private transient boolean mIsLoginWithCentral;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public boolean isPatient() {
        return mIsPatient;
    }

    public void setPatient(boolean isPatient) {
        mIsPatient = isPatient;
    }

    public TicketEncryptionMethod getSelectedEncryptionMethod() {
        return mSelectedEncryptionMethod;
    }

    public List<EpicServicesAvailable2017> getAvailable2017Features() {
        return present(mAvailable2017Features);
    }

    public List<EpicServicesAvailable2019> getAvailable2019Features() {
        return present(mAvailable2019Features);
    }

    public List<EpicServicesAvailable2020> getAvailable2020Features() {
        return present(mAvailable2020Features);
    }

    public List<EpicServicesAvailable2021> getAvailable2021Features() {
        return present(mAvailable2021Features);
    }

    public List<EpicServicesAvailable2024> getAvailable2024Features() {
        return present(mAvailable2024Features);
    }

    public boolean isLicensedFeatureEnabled(String licensedFeature) {
        return mLicensedFeatures != null && mLicensedFeatures.contains(licensedFeature);
    }

    /**
     * @return The hosts the organisation lets the user's web views open.
     */
    public List<String> getAllowedHosts() {
        return present(mAllowedHosts);
    }

    public List<MyChartPatient> getPatientData() {
        if (mPatientData == null) {
            mPatientData = new ArrayList<>();
        }
        return mPatientData;
    }

    public void setPatientData(List<MyChartPatient> patientData) {
        mPatientData = patientData;
    }

    public void setIsLoginWithCentral(boolean isLoginWithCentral) {
        mIsLoginWithCentral = isLoginWithCentral;
    }

    public boolean isLoginWithCentral() {
        return mIsLoginWithCentral;
    }

    public MyChartPatient getPatient() {
        return mIsPatient ? this : null;
    }

    /**
     * The signed-in user's session ends with the session, not with the user's data.
     */
    public boolean isTimeout() {
        return false;
    }

    /** True when the given signed-in user holds the security point. */
    public static boolean hasSecurityPoint(String feature, IPEUser user) {
        return user != null && user.hasSecurityPoint(feature);
    }

    /**
     * The lists the server leaves out, and the values it names that this version does not know,
     * count as none.
     */
    private static <T> List<T> present(List<T> list) {
        if (list == null) {
            return Collections.emptyList();
        }
        List<T> known = new ArrayList<>(list);
        known.removeAll(Collections.singleton(null));
        return known;
    }
}
