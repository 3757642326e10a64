/*
 * Holds a care-team member's role, timing and presence data and turns it into localized display
 * text and a text color. Each text method picks a proxy wording with the patient's nickname when
 * the viewer is a proxy and that nickname is nonblank. Nullable values are parceled with
 * sentinels: -1 for a missing time frame and Long.MIN_VALUE for a missing date. The parcel
 * constructor decodes these in the same field order writeToParcel uses.
 */
package com.brivitra.patientengagement.careteam.members;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class CareTeamMemberDetails extends CareTeamMemberBase {

    public static final Parcelable.Creator<CareTeamMemberDetails> CREATOR = new CareTeamMemberDetailsCreator();

    /**
     * Gson maps the serialized names "0", "1" and "2" to these constants. The parcel stores the
     * ordinal, so reordering the constants changes how parcels decode.
     */
    private enum TimeFrame {
        @SerializedName("0") Past,
        @SerializedName("1") Current,
        @SerializedName("2") Future
    }

    /**
     * Hex color text without a leading '#'; getTextColor adds the '#' before parsing.
     */
    @SerializedName("BackgroundColor")
    private final String backgroundColor;
    @SerializedName("IsAdmitting")
    private final boolean isAdmitting;
    @SerializedName("Roles")
    private final String[] roles;
    @SerializedName("IsAttending")
    private final boolean isAttending;
    /**
     * May be null, which isCurrent treats the same as Current.
     */
    @SerializedName("TimeFrame")
    private TimeFrame timeFrame;
    @SerializedName("StartInstant")
    private final Date startInstant;
    @SerializedName("LastInRoom")
    private final Date lastInRoom;

    /**
     * Reads must match writeToParcel's order. An ordinal of -1 becomes a null time frame, and
     * Long.MIN_VALUE becomes a null date.
     */
    CareTeamMemberDetails(Parcel in) {
        super(in);
        backgroundColor = in.readString();
        roles = in.createStringArray();
        isAdmitting = in.readByte() != 0;
        isAttending = in.readByte() != 0;
        int timeFrameOrdinal = in.readInt();
        timeFrame = timeFrameOrdinal == -1 ? null : TimeFrame.values()[timeFrameOrdinal];
        long startOfMilliseconds = in.readLong();
        startInstant = startOfMilliseconds != Long.MIN_VALUE ? new Date(startOfMilliseconds) : null;
        long lastInRoomMilliseconds = in.readLong();
        lastInRoom = lastInRoomMilliseconds != Long.MIN_VALUE ? new Date(lastInRoomMilliseconds) : null;
    }

    /**
     * Copies by assignment, so the roles array and the Date objects are shared with the source
     * rather than duplicated.
     */
    CareTeamMemberDetails(CareTeamMemberDetails details) {
        super(details);
        backgroundColor = details.backgroundColor;
        roles = details.roles;
        isAdmitting = details.isAdmitting;
        isAttending = details.isAttending;
        timeFrame = details.timeFrame;
        startInstant = details.startInstant;
        lastInRoom = details.lastInRoom;
    }

    /**
     * Leaves out the year for dates in the current year; a date from last year gets the
     * LONG_MONTH_DATE_YEAR style instead.
     */
    private String formatDate(Date date) {
        return DateUtil.getDateString(date, isSameYear(date) ? DateUtil.DateFormatStyle.LONG_MONTH_DATE : DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
    }

    /**
     * Compares calendar years in the default time zone and locale calendar of the device.
     */
    private boolean isSameYear(Date date) {
        Calendar currentDate = Calendar.getInstance();
        Calendar otherDate = Calendar.getInstance();
        otherDate.setTime(date);
        return otherDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR);
    }

    /**
     * Returns the text telling when this member was last in the patient's room, or null if that is unknown.
     */
    public String getLastInRoomText(Context context, PatientContext patientContext) {
        if (lastInRoom == null) {
            return null;
        }
        // Proxy wording needs three things: a proxy session, a patient object and a nonblank
        // nickname. Otherwise proxyName stays null and the plain strings are used.
        String proxyName;
        boolean isProxy;
        if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            proxyName = patientContext.getPatient().getNickname();
            isProxy = !StringUtils.isNullOrWhiteSpace(proxyName);
        } else {
            proxyName = null;
            isProxy = false;
        }
        // The time part is formatted once and shared by the today, yesterday and dated branches.
        String friendlyTimeString = DateUtil.getDateString(lastInRoom, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
        // Today is checked before yesterday; any older visit falls through to text that includes
        // both the formatted date and the time.
        if (DateUtils.isToday(lastInRoom.getTime())) {
            return isProxy ? context.getString(R.string.wp_care_team_bio_last_in_room_today_proxy, proxyName, friendlyTimeString) : context.getString(R.string.wp_care_team_bio_last_in_room_today, friendlyTimeString);
        }
        if (DateUtil.isDateYesterday(lastInRoom)) {
            return isProxy ? context.getString(R.string.wp_care_team_bio_last_in_room_yesterday_proxy, proxyName, friendlyTimeString) : context.getString(R.string.wp_care_team_bio_last_in_room_yesterday, friendlyTimeString);
        }
        String friendlyLastSeenDate = formatDate(lastInRoom);
        return isProxy ? context.getString(R.string.wp_care_team_bio_last_in_room_date_proxy, proxyName, friendlyLastSeenDate, friendlyTimeString) : context.getString(R.string.wp_care_team_bio_last_in_room_date, friendlyLastSeenDate, friendlyTimeString);
    }

    /**
     * Returns the roles for this provider.
     */
    public String getRolesText(Context context) {
        // Example: an attending member with roles ["Nurse", "RN"] and the default separator gives
        // the attending label, then ", Nurse, RN". The admitting label is used only when nothing
        // else produced text.
        String text = "";
        if (isAttending) {
            text = context.getResources().getString(R.string.wp_care_team_roles_attending);
        }
        if (roles != null && roles.length > 0) {
            String separatorString = null;
            // The separator comes from the organization's custom string when a session context and
            // organization exist. A missing or blank value falls back to ", ".
            if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
                separatorString = ContextProvider.get().getContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.ListSeparatorPrimary);
            }
            if (StringUtils.isNullOrWhiteSpace(separatorString)) {
                separatorString = ", ";
            }
            // The separator is added before the role list only when attending text is already
            // present, so the result never starts with a separator.
            if (!StringUtils.isNullOrWhiteSpace(text)) {
                text += separatorString;
            }
            text += TextUtils.join(separatorString, roles);
        }
        if (StringUtils.isNullOrWhiteSpace(text) && isAdmitting) {
            text = context.getResources().getString(R.string.wp_care_team_roles_admitting);
        }
        return text;
    }

    public String getMemberSinceText(Context context, PatientContext patientContext) {
        String proxyName;
        boolean isProxy;
        if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            proxyName = patientContext.getPatient().getNickname();
            isProxy = !StringUtils.isNullOrWhiteSpace(proxyName);
        } else {
            proxyName = null;
            isProxy = false;
        }
        // A member who is not current always gets the past wording, even if startInstant is set. A
        // current member with no start instant yields null.
        if (!isCurrent()) {
            Resources resources = context.getResources();
            return isProxy ? resources.getString(R.string.wp_care_team_bio_member_past_proxy, proxyName) : resources.getString(R.string.wp_care_team_bio_member_past);
        }
        if (startInstant == null) {
            return null;
        }
        if (DateUtils.isToday(startInstant.getTime())) {
            Resources resources = context.getResources();
            return isProxy ? resources.getString(R.string.wp_care_team_bio_member_today_proxy, proxyName) : resources.getString(R.string.wp_care_team_bio_member_today);
        }
        String memberSinceDate = formatDate(startInstant);
        Resources resources = context.getResources();
        // The proxy resource here takes the date before the nickname, while the proxy last-in-room
        // resources take the nickname first.
        return isProxy ? resources.getString(R.string.wp_care_team_bio_member_since_proxy, memberSinceDate, proxyName) : resources.getString(R.string.wp_care_team_bio_member_since, memberSinceDate);
    }

    public Date getLastInRoom() {
        return lastInRoom;
    }

    /**
     * A member who is neither current nor seen in the room shows grey; otherwise the background
     * color is used when present, and black when it is not. A value that is not valid hex makes
     * Color.parseColor throw IllegalArgumentException.
     */
    public int getTextColor(Context context) {
        if (!isCurrent() && getLastInRoom() == null) {
            return context.getResources().getColor(R.color.wp_Grey);
        } else if (!StringUtils.isNullOrWhiteSpace(backgroundColor)) {
            return Color.parseColor("#" + backgroundColor);
        } else {
            return context.getResources().getColor(R.color.wp_Black);
        }
    }

    Date getStartInstant() {
        return startInstant;
    }

    /**
     * A missing time frame counts as current, so members without one behave like current members
     * in getMemberSinceText and getTextColor.
     */
    public boolean isCurrent() {
        return timeFrame == null || timeFrame == TimeFrame.Current;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the order the parcel constructor reads. Subclasses append their own
     * fields after calling this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(backgroundColor);
        dest.writeStringArray(roles);
        dest.writeByte((byte) (isAdmitting ? 1 : 0));
        dest.writeByte((byte) (isAttending ? 1 : 0));
        // Ordinals are never negative, so -1 can mark null without clashing with a real value.
        dest.writeInt(timeFrame == null ? -1 : timeFrame.ordinal());
        // Long.MIN_VALUE marks a null date; the parcel constructor turns that value back into
        // null.
        dest.writeLong(startInstant == null ? Long.MIN_VALUE : startInstant.getTime());
        dest.writeLong(lastInRoom == null ? Long.MIN_VALUE : lastInRoom.getTime());
    }

}
