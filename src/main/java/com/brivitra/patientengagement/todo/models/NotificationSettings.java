package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * The patient's To Do notification settings: six notification options (one is the daily task
 * reminder), whether the organization enables each of them, and the reminder time of day as
 * seconds after midnight.
 */
public class NotificationSettings {

    @SerializedName("ExtraOptionOne")
    private boolean extraOptionOne;

    @SerializedName("IsPrimaryEnabled")
    private boolean primaryEnabled;

    @SerializedName("ExtraOptionTwo")
    private boolean extraOptionTwo;

    @SerializedName("IsSecondaryEnabled")
    private boolean secondaryEnabled;

    @SerializedName("ExtraOptionThree")
    private boolean extraOptionThree;

    @SerializedName("IsTertiaryEnabled")
    private boolean tertiaryEnabled;

    @SerializedName("ExtraOptionFour")
    private boolean extraOptionFour;

    @SerializedName("IsQuaternaryEnabled")
    private boolean quaternaryEnabled;

    @SerializedName("ExtraOptionFive")
    private boolean extraOptionFive;

    @SerializedName("IsQuinaryEnabled")
    private boolean quinaryEnabled;

    @SerializedName("ExtraOptionSix")
    private boolean extraOptionSix;

    @SerializedName("IsSenaryEnabled")
    private boolean senaryEnabled;

    @SerializedName("TimeOfDay")
    private String timeOfDay;

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public boolean isExtraOptionOneSet() {
        return extraOptionOne;
    }

    public void setExtraOptionOne(boolean value) {
        extraOptionOne = value;
    }

    public boolean isPrimaryEnabled() {
        return primaryEnabled;
    }

    public boolean isExtraOptionTwoSet() {
        return extraOptionTwo;
    }

    public void setExtraOptionTwo(boolean value) {
        extraOptionTwo = value;
    }

    public boolean isSecondaryEnabled() {
        return secondaryEnabled;
    }

    public boolean isExtraOptionThreeSet() {
        return extraOptionThree;
    }

    public void setExtraOptionThree(boolean value) {
        extraOptionThree = value;
    }

    public boolean isTertiaryEnabled() {
        return tertiaryEnabled;
    }

    public boolean isExtraOptionFourSet() {
        return extraOptionFour;
    }

    public void setExtraOptionFour(boolean value) {
        extraOptionFour = value;
    }

    public boolean isQuaternaryEnabled() {
        return quaternaryEnabled;
    }

    public boolean isExtraOptionFiveSet() {
        return extraOptionFive;
    }

    public void setExtraOptionFive(boolean value) {
        extraOptionFive = value;
    }

    public boolean isQuinaryEnabled() {
        return quinaryEnabled;
    }

    public boolean isExtraOptionSixSet() {
        return extraOptionSix;
    }

    public void setExtraOptionSix(boolean value) {
        extraOptionSix = value;
    }

    public boolean isSenaryEnabled() {
        return senaryEnabled;
    }
}
