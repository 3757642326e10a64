/*
 * Carries the welcome screen's data, the encounter and an onboarding message, read from JSON and
 * passed as a Parcelable. The encounter is nested with writeParcelable, so NowEncounter's own
 * CREATOR rebuilds it on read.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The model class for the welcome screen
 */

public class WelcomeInfo implements Parcelable {

    @SerializedName("Encounter")
    private NowEncounter encounter;
    @SerializedName("OnboardingMessage")
    private String onboardingMessage;

    WelcomeInfo(Parcel in) {
        // NowEncounter's class loader is passed so the nested parcelable's class can be found when
        // it is read back.
        this.encounter = in.readParcelable(NowEncounter.class.getClassLoader());
        this.onboardingMessage = in.readString();
    }

    public NowEncounter getEncounter() {
        return this.encounter;
    }

    public ContextType getNowContextType() {
        // Falls back to ContextType.None, not null, when no encounter is present, so callers can
        // compare the result without a null check.
        return encounter != null ? encounter.getNowContextType() : ContextType.None;
    }

    public String getOnboardingMessage() {
        return this.onboardingMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.encounter, flags);
        dest.writeString(this.onboardingMessage);
    }

    public static final Creator<WelcomeInfo> CREATOR = new WelcomeInfoCreator();
}
