package com.brivitra.patientengagement.todo.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Marks an appointment that is an e-visit; the To Do list only checks that it is present. The
 * appointment screens also read where the e-visit stands: submitted, under review, answered.
 */
public class EVisit implements Parcelable {

    /**
     * Where an e-visit stands, as the appointment screens show it.
     */
    public enum EVisitStatus {
        NOT_YET_SUBMITTED,
        SUBMITTED,
        UNDER_REVIEW,
        NEW_MESSAGE,
        READ_MESSAGE,
        DELETED_RESPONSE
    }

    private boolean mHasUnreadResponse;
    private boolean mHasAnyResponse;
    private boolean mHasDeletedResponse;
    private boolean mHasResponsibleProvider;

    public EVisit() {
    }

    /**
     * Reads the e-visit's flags from the values its appointment was given ("true"/"false" strings).
     */
    public EVisit(Bundle values) {
        mHasUnreadResponse = Boolean.parseBoolean(values.getString("HasUnreadResponse"));
        mHasAnyResponse = Boolean.parseBoolean(values.getString("HasAnyResponse"));
        mHasDeletedResponse = Boolean.parseBoolean(values.getString("HasDeletedResponse"));
        mHasResponsibleProvider = Boolean.parseBoolean(values.getString("HasResponsibleProvider"));
    }

    EVisit(Parcel in) {
        mHasUnreadResponse = in.readByte() != 0;
        mHasAnyResponse = in.readByte() != 0;
        mHasDeletedResponse = in.readByte() != 0;
        mHasResponsibleProvider = in.readByte() != 0;
    }

    public boolean hasUnreadResponse() {
        return mHasUnreadResponse;
    }

    public boolean hasAnyResponse() {
        return mHasAnyResponse;
    }

    public boolean hasResponsibleProvider() {
        return mHasResponsibleProvider;
    }

    /**
     * @param isSubmitted True when the e-visit's questionnaire (its e-check-in) is completed.
     * @return Responses come first (deleted, unread, read), then review by a provider, then
     * submission.
     */
    public EVisitStatus getEVisitStatus(boolean isSubmitted) {
        if (mHasDeletedResponse) {
            return EVisitStatus.DELETED_RESPONSE;
        }
        if (mHasUnreadResponse) {
            return EVisitStatus.NEW_MESSAGE;
        }
        if (mHasAnyResponse) {
            return EVisitStatus.READ_MESSAGE;
        }
        if (!isSubmitted) {
            return EVisitStatus.NOT_YET_SUBMITTED;
        }
        return mHasResponsibleProvider ? EVisitStatus.UNDER_REVIEW : EVisitStatus.SUBMITTED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mHasUnreadResponse ? 1 : 0));
        dest.writeByte((byte) (mHasAnyResponse ? 1 : 0));
        dest.writeByte((byte) (mHasDeletedResponse ? 1 : 0));
        dest.writeByte((byte) (mHasResponsibleProvider ? 1 : 0));
    }

    public static final Creator<EVisit> CREATOR = new Creator<EVisit>() {
        @Override
        public EVisit createFromParcel(Parcel in) {
            return new EVisit(in);
        }

        @Override
        public EVisit[] newArray(int size) {
            return new EVisit[size];
        }
    };
}
