/*
 * Wraps one page of test results from a web response: the result array, per-organization paging
 * markers and a next-page link, all filled by Gson. It parcels those JSON fields in a fixed order,
 * sending the arrays through the typed-array helpers. The failed-organization list and
 * refreshable-link flag are set afterwards through the IH2GEnabledWebResponse setters and are not
 * parcelled.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.webservice.IH2GEnabledWebResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestResultList implements Parcelable, IH2GEnabledWebResponse<PEOrganizationInfo> {
    @SerializedName("TestList")
    private final TestResult2[] testList;

    @SerializedName("nextLabMap")
    private final ResultsPage[] nextLabMap;

    @SerializedName("NextLabLink")
    private final String nextLabLink;

    @SerializedName("ResultVisibility")
    private final String resultVisibility;

    /**
     * Not written to the parcel, so a restored instance holds null here until setFailedOrgs runs
     * again.
     */
    private List<PEOrganizationInfo> failedOrgs;
    /**
     * Likewise not parcelled; a restored instance starts at false.
     */
    private boolean refreshableOrganizationLink = false;

    public String getNextLabLink() {
        return nextLabLink;
    }

    public ResultsPage[] getNextLabMap() {
        return nextLabMap;
    }

    public TestResult2[] getTestList() {
        return testList;
    }

    TestResultList(Parcel in) {
        // createTypedArray returns null when a null array was written, so getTestList and
        // getNextLabMap can return null.
        this.testList = in.createTypedArray(TestResult2.CREATOR);
        this.nextLabMap = in.createTypedArray(ResultsPage.CREATOR);
        this.nextLabLink = in.readString();
        this.resultVisibility = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(testList, flags);
        dest.writeTypedArray(nextLabMap, flags);
        dest.writeString(nextLabLink);
        dest.writeString(resultVisibility);
    }

    public static final Creator<TestResultList> CREATOR
            = new TestResultListCreator();

    @Override
    public List<PEOrganizationInfo> getFailedOrgs() {
        return failedOrgs;
    }

    @Override
    public boolean hasRefreshableOrganizationLink() {
        return refreshableOrganizationLink;
    }

    @Override
    public void setFailedOrgs(List<PEOrganizationInfo> failedOrganizations) {
        this.failedOrgs = failedOrganizations;
    }

    @Override
    public void setHasRefreshableOrganizationLink(boolean hasRefreshableOrganizationLink) {
        this.refreshableOrganizationLink = hasRefreshableOrganizationLink;
    }
}
