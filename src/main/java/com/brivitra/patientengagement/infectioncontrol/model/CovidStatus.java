/*
 * Holds one patient's COVID testing, screening and vaccination summary as Gson fills it from the
 * JSON names in the annotations, and creates the web service that fetches it. Most getters return
 * raw fields. The date getters parse the server's date text through DateUtil on every call, and
 * getNonScoredScreeningStatus and getOrganizationName replace a missing value with a fixed
 * fallback. hasDetectedResult scans the supporting tests for a Detected or NotDetected status.
 * Parceling carries only the supporting test results, the more-results flag and the previous
 * screening submissions, written and read in that order; every other field is left at its Java
 * default after a round trip.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidStatusApiProvider;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CovidStatus implements Parcelable {

    /**
     * Null when the JSON has no OrganizationInfo block; getOrganizationName then returns an empty
     * string.
     */
    @Nullable
    @SerializedName("OrganizationInfo")
    private OrganizationInfo organizationInfo;

    @Nullable
    @SerializedName("PatientDisplayName")
    private String patientDisplayName;

    /**
     * Kept as the server's date text and converted by getPatientDob through DateUtil each time it
     * is called, not once at load.
     */
    @Nullable
    @SerializedName("PatientDOB")
    private String patientDob;

    @Nullable
    @SerializedName("TestingStatus")
    private TestingStatus testingStatus;

    @Nullable
    @SerializedName("SupportingTestResults")
    private List<LabTestResult> supportingTestResults;

    /**
     * Flag indicating if there are more results in the patient's chart than the ones in the SupportingTestResults field
     */
    @SerializedName("HasMoreResults")
    private boolean hasMoreResults;

    /**
     * Scored screening result. Unlike the non-scored status, a missing value has no fallback and
     * the getter returns null.
     */
    @Nullable
    @SerializedName("ScreeningStatus")
    private ScreeningStatus screeningStatus;

    /**
     *  Status of the most recent screening if it was not scored
     */
    @Nullable
    @SerializedName("NonScoredScreeningStatus")
    private NonScoredScreeningStatus nonScoredScreeningStatus;

    /**
     * Description of the status of the most recent submission
     */
    @Nullable
    @SerializedName("ScreeningStatusDescription")
    private String screeningStatusDescription;

    /**
     * Date the most recent screening was answered
     */
    @Nullable
    @SerializedName("ScreeningAnswerDateISO")
    private String screeningAnswerDateIso;

    /**
     * Number of hours since the screening was answered.
     */
    @SerializedName("ScreeningAnswerHoursAgo")
    private int screeningAnswerHoursAgo;

    @Nullable
    @SerializedName("ResourceLinks")
    private List<ResourceLink> resourceLinks;

    @Nullable
    @SerializedName("EmergencyPhoneNumber")
    private String emergencyPhoneNumber;

    /**
     * The VaccineStatus of the patient at this organization.
     */
    @Nullable
    @SerializedName("VaccineStatus")
    private VaccineStatus vaccineStatus;

    /**
     * The number of doses of vaccines the patient has been administered for this vaccine series.
     */
    @SerializedName("VaccineDosesAdministered")
    private int vaccineDosesAdministered;

    /**
     * Total number of vaccine doses required to complete the series.
     */
    @SerializedName("VaccineDosesRequired")
    private int vaccineDosesRequired;

    /**
     * Server date text, converted to a Date by getNextVaccineDueDate on each call.
     */
    @Nullable
    @SerializedName("NextVaccineDueDate")
    private String nextVaccineDueDate;

    /**
     * The list of vaccines that the patient has been administered.
     */
    @Nullable
    @SerializedName("AdministeredVaccines")
    private List<VaccineAdministration> administeredVaccines;

    @SerializedName("ScreeningEpicHttp")
    private String screeningEpicHttp;

    /**
     * Carried through a Parcel together with supportingTestResults; the history fragment builds
     * its screening rows from this list.
     */
    @SerializedName("PreviousScreeningSubmissions")
    private List<ScreeningSubmission> previousScreeningSubmissions;

    /**
     * If the UI should show a vaccine green-light for the patient.
     */
    @SerializedName("ShowVaccineGreenLight")
    private boolean showVaccineGreenLight;

    /**
     * Creates the web service that fetches the status of COVID for the patient in the given PatientContext.
     */
    @NonNull
    public static WebService<CovidStatus> fetchCovidStatus(PatientContext patientContext) {
        String appVersion = "Android";
        // The service is only built here, not started; the caller attaches its complete and error
        // listeners and then calls run, as CovidStatusViewModel does.
        CovidStatusApiProvider apiProvider = CovidStatusApiProvider.getInstance();
        return apiProvider.createCovidStatusService(patientContext, appVersion);
    }

    @Nullable
    public List<VaccineAdministration> getAdministeredVaccines() {
        return administeredVaccines;
    }

    @Nullable
    public String getEmergencyPhoneNumber() {
        return emergencyPhoneNumber;
    }

    @Nullable
    public Date getNextVaccineDueDate() {
        return DateUtil.getDateFromServerDateFormat(nextVaccineDueDate);
    }

    @NonNull
    public NonScoredScreeningStatus getNonScoredScreeningStatus() {
        // A missing value maps to ScreenedError, so callers never get null. ScreenedError is also
        // a value the server can send (0), so the two cases can't be told apart here.
        return nonScoredScreeningStatus == null ? NonScoredScreeningStatus.ScreenedError : nonScoredScreeningStatus;
    }

    @NonNull
    public String getOrganizationName() {
        // Returns an empty string rather than null, so the @NonNull contract holds when
        // OrganizationInfo was absent from the JSON.
        if (this.organizationInfo == null) {
            return "";
        }
        return this.organizationInfo.getOrganizationName();
    }

    @Nullable
    public Date getPatientDob() {
        return DateUtil.getDateFromServerDateFormat(patientDob);
    }

    @Nullable
    public String getPatientDisplayName() {
        return patientDisplayName;
    }

    @Nullable
    public List<ScreeningSubmission> getPreviousScreeningSubmissions() {
        return previousScreeningSubmissions;
    }

    @Nullable
    public List<ResourceLink> getResourceLinks() {
        return resourceLinks;
    }

    @Nullable
    public List<LabTestResult> getSupportingTestResults() {
        return supportingTestResults;
    }

    public int getScreeningAnswerHoursAgo() {
        return screeningAnswerHoursAgo;
    }

    @Nullable
    public String getScreeningEpicHttp() {
        return screeningEpicHttp;
    }

    @Nullable
    public ScreeningStatus getScreeningStatus() {
        return screeningStatus;
    }

    public String getScreeningStatusDescription() {
        return screeningStatusDescription;
    }

    @Nullable
    public TestingStatus getTestingStatus() {
        return testingStatus;
    }

    public int getVaccineDosesAdministered() {
        return vaccineDosesAdministered;
    }

    public int getVaccineDosesRequired() {
        return vaccineDosesRequired;
    }

    @Nullable
    public VaccineStatus getVaccineStatus() {
        return vaccineStatus;
    }

    /**
     * Indicates if this status includes any Detected or Not Detected test results
     */
    public boolean hasDetectedResult() {
        // A null list and an empty list both report false.
        if (this.supportingTestResults == null || this.supportingTestResults.isEmpty()) {
            return false;
        } else {
            // Returns at the first Detected or NotDetected entry; Unknown, Pending and null
            // statuses are passed over. For statuses [Pending, NotDetected], the loop returns true
            // at the second entry, and for [Pending, Unknown] it falls through to false.
            for (LabTestResult result : this.supportingTestResults) {
                if (result.getStatus() == TestingStatus.Detected || result.getStatus() == TestingStatus.NotDetected) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean hasScreeningEpicHttp() {
        // Null, empty and whitespace-only values all count as absent.
        return !StringUtils.isNullOrWhiteSpace(getScreeningEpicHttp());
    }

    public boolean hasVaccineStatus() {
        // True for any parsed status, including Unknown and Hidden.
        return vaccineStatus != null;
    }

    public boolean shouldShowVaccineGreenLight() {
        return showVaccineGreenLight;
    }

    /**
     * Gson-filled organization block exposed through IOrganizationInfo. The link type is fixed at
     * 0 and the last refresh date is always null, whatever the JSON holds.
     */
    private class OrganizationInfo implements IOrganizationInfo {

        @SerializedName("OrganizationID")
        private String organizationId;

        @SerializedName("LogoUrl")
        private String logoUrl;

        @SerializedName("IsExternal")
        private boolean isExternal;

        @SerializedName("OrganizationName")
        private String organizationName;

        @SerializedName("LinkStatus")
        private int linkStatus;

        @Override
        public int getOrganizationLinkType() {
            return 0;
        }

        @Nullable
        @Override
        public Date getLastRefreshDate() {
            return null;
        }

        @Override
        public int getLinkStatus() {
            return this.linkStatus;
        }

        @Nullable
        @Override
        public String getLogoUrl() {
            return this.logoUrl;
        }

        @NonNull
        @Override
        public String getOrganizationID() {
            return this.organizationId;
        }

        @NonNull
        @Override
        public String getOrganizationName() {
            return this.organizationName;
        }

        @Override
        public boolean isExternal() {
            return this.isExternal;
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: test results, the flag as an int, then
     * submissions. Changing one side requires changing the other.
     */
    CovidStatus(@NonNull Parcel in) {
        List<LabTestResult> results = new ArrayList<>();
        in.readTypedList(results, LabTestResult.CREATOR);
        supportingTestResults = results;
        // Any stored value other than 1 reads as false.
        hasMoreResults = in.readInt() == 1;
        List<ScreeningSubmission> submissions = new ArrayList<>();
        in.readTypedList(submissions, ScreeningSubmission.CREATOR);
        previousScreeningSubmissions = submissions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(supportingTestResults);
        // The boolean is stored as 1 or 0 because the constructor compares against 1.
        dest.writeInt(hasMoreResults ? 1 : 0);
        dest.writeTypedList(previousScreeningSubmissions);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<CovidStatus> CREATOR = new CovidStatusCreator();
}
