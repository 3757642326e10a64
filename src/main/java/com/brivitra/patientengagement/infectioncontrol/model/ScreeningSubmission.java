package com.brivitra.patientengagement.infectioncontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ScreeningSubmission implements Parcelable {

    /**
     * Server identifier of the answer; carried through parcelling but not exposed by a getter.
     */
    @SerializedName("AnswerID")
    private String answerId;

    /**
     * Submission date of the screening
     */
    @Nullable
    @SerializedName("AnswerDateISO")
    private String answerDateIso;

    /**
     * Status of the submission
     */
    @Nullable
    @SerializedName("ScreeningStatus")
    private ScreeningStatus screeningStatus;

    /**
     * Status of the submission only for a non-scored submission.
     * When missing, {@link NonScoredScreeningStatus#ScreenedError} is returned
     * @see #getNonScoredScreeningStatus()
     */
    @Nullable
    @SerializedName("NonScoredScreeningStatus")
    private NonScoredScreeningStatus nonScoredScreeningStatus;

    /**
     * Description of the status of the submission
     */
    @SerializedName("ScreeningStatusDescription")
    private String statusDescription;

    /**
     * The epichttp value for the screening that can be used with deep linking to navigate to this screening
     */
    @SerializedName("ScreeningEpicHttp")
    private String epicHttp;

    /**
     * Statuses travel as their int values. Read order must mirror writeToParcel exactly.
     */
    ScreeningSubmission(@NonNull Parcel in) {
        answerId = in.readString();
        answerDateIso = in.readString();
        // fromValue returns null for an unrecognised int, so a null status survives a round trip
        // only as an unknown value.
        screeningStatus = ScreeningStatus.fromValue(in.readInt());
        nonScoredScreeningStatus = NonScoredScreeningStatus.fromValue(in.readInt());
        statusDescription = in.readString();
        epicHttp = in.readString();
    }

    /**
     * @return the date the screening was submitted
     */
    @Nullable
    public Date getAnswerDate() {
        return DateUtil.getDateFromServerDateFormat(answerDateIso);
    }

    @NonNull
    public NonScoredScreeningStatus getNonScoredScreeningStatus() {
        // Never returns null. A missing non-scored status maps to ScreenedError, matching the
        // field documentation.
        return nonScoredScreeningStatus == null ? NonScoredScreeningStatus.ScreenedError : nonScoredScreeningStatus;
    }

    @Nullable
    public String getEpicHttp() {
        return epicHttp;
    }

    @Nullable
    public ScreeningStatus getScreeningStatus() {
        return screeningStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order defines the parcel layout; the constructor reads in the same sequence.
        dest.writeString(answerId);
        dest.writeString(answerDateIso);
        dest.writeInt(screeningStatus == null ? Integer.MIN_VALUE : screeningStatus.getValue());
        dest.writeInt(getNonScoredScreeningStatus().getValue());
        dest.writeString(statusDescription);
        dest.writeString(epicHttp);
    }

    public static final Parcelable.Creator<ScreeningSubmission> CREATOR = new ScreeningSubmissionCreator();
}
