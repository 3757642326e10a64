package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The kind of visit a MyChart Now encounter belongs to. The server and the patient's now-context
 * id name it by number (1 inpatient stay, 2 emergency visit, 3 clinic visit); None (0) stands for
 * no context and is never offered.
 */
public enum ContextType {
    @SerializedName("0")
    None("0", 0, 0, 0, 0),
    @SerializedName("1")
    Inpatient("1", R.drawable.wp_now_icon_inpatient, R.string.wp_now_inpatient_other_activities,
            R.string.wp_now_inpatient_generic_error, R.string.wp_now_inpatient_activity_header),
    @SerializedName("2")
    Emergency("2", R.drawable.wp_now_icon_emergency, R.string.wp_now_emergency_other_activities,
            R.string.wp_now_emergency_generic_error, R.string.wp_now_emergency_activity_header),
    @SerializedName("3")
    Ambulatory("3", R.drawable.wp_now_icon_ambulatory, R.string.wp_now_ambulatory_other_activities,
            R.string.wp_now_ambulatory_generic_error, R.string.wp_now_ambulatory_activity_header);

    private final String mName;
    private final @DrawableRes int mIcon;
    private final @StringRes int mOtherActivityListTitle;
    private final @StringRes int mGenericErrorMessage;
    private final @StringRes int mActivityHeader;

    ContextType(String name, @DrawableRes int icon, @StringRes int otherActivityListTitle,
                @StringRes int genericErrorMessage, @StringRes int activityHeader) {
        mName = name;
        mIcon = icon;
        mOtherActivityListTitle = otherActivityListTitle;
        mGenericErrorMessage = genericErrorMessage;
        mActivityHeader = activityHeader;
    }

    /**
     * The id the server and the home feed use for this context; null for a null value.
     */
    @Nullable
    public static String getStringFromValue(@Nullable ContextType value) {
        return value != null ? value.mName : null;
    }

    /**
     * Matches a context id; null when no context has that id.
     */
    @Nullable
    public static ContextType getValueFromString(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (ContextType value : values()) {
            if (value.mName.equalsIgnoreCase(name.trim())) {
                return value;
            }
        }
        return null;
    }

    /**
     * Stable key for preferences; unlike the ordinal it survives reordering the constants.
     */
    public String uniqueIdentifier() {
        return mName;
    }

    public @DrawableRes int getIcon() {
        return mIcon;
    }

    public @StringRes int getGenericErrorMessage() {
        return mGenericErrorMessage;
    }

    @Nullable
    public CharSequence getOtherActivityListTitle(@Nullable Context context) {
        if (context == null || mOtherActivityListTitle == 0) {
            return null;
        }
        return context.getText(mOtherActivityListTitle);
    }

    /**
     * The header above the activity list, naming the patient when one is known.
     */
    @Nullable
    public String getActivityHeader(@Nullable Context context, @Nullable PatientContext patientContext) {
        if (context == null || mActivityHeader == 0) {
            return null;
        }
        String name = patientContext != null && patientContext.getPatient() != null ? patientContext.getPatient().getNickname() : null;
        return context.getString(mActivityHeader, name != null ? name : "");
    }

    /**
     * The kind of visit in a few words ("Hospital stay"); empty for None.
     */
    public CharSequence getShortDescription(@Nullable Context context, @Nullable PatientContext patientContext) {
        int description = getDescriptionRes();
        if (context == null || description == 0) {
            return "";
        }
        return context.getText(description);
    }

    public CharSequence getStartDateString(Context context, Date start) {
        return context.getString(R.string.wp_now_start_date, formatInstant(context, start));
    }

    public CharSequence getEndDateString(Context context, Date end) {
        return context.getString(R.string.wp_now_end_date, formatInstant(context, end));
    }

    /**
     * The welcome screen's title: where the visit takes place, or what kind of visit it is when
     * the place is not known.
     */
    @Nullable
    public CharSequence getWelcomeHeader(@Nullable Context context, @Nullable PatientContext patientContext, NowEncounter encounter) {
        if (context == null) {
            return null;
        }
        String place = encounter != null ? encounter.getLocationName() : null;
        if (place == null || place.trim().isEmpty()) {
            place = getShortDescription(context, patientContext).toString();
        }
        return context.getString(R.string.wp_now_welcome_header, place);
    }

    /**
     * Greets the patient by name and tells how long the visit has been going on.
     */
    @Nullable
    public CharSequence getWelcomeGreeting(@Nullable Context context, @Nullable PatientContext patientContext, NowEncounter encounter) {
        if (context == null) {
            return null;
        }
        String name = patientContext != null && patientContext.getPatient() != null ? patientContext.getPatient().getNickname() : null;
        CharSequence since = encounter != null ? encounter.getStartDateText(context) : "";
        return context.getString(R.string.wp_now_welcome_greeting, name != null ? name : "", since);
    }

    private @StringRes int getDescriptionRes() {
        switch (this) {
            case Inpatient:
                return R.string.wp_now_inpatient_description;
            case Emergency:
                return R.string.wp_now_emergency_description;
            case Ambulatory:
                return R.string.wp_now_ambulatory_description;
            default:
                return 0;
        }
    }

    private static String formatInstant(Context context, Date instant) {
        return DateFormat.getMediumDateFormat(context).format(instant) + " " + DateFormat.getTimeFormat(context).format(instant);
    }
}
