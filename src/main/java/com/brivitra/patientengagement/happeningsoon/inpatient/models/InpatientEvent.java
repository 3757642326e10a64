/*
 * Holds one inpatient schedule event, filled by Gson from the server names below, and shows it in
 * a banner through the BannerActionListener methods. The time-text methods prefer the ISO strings,
 * parsed with their time zone, and fall back to the plain Date fields when parsing yields null.
 * The type chooses the icon and the title. The creator label is built only for user events and
 * depends on who the current user is. The Parcelable support writes fields in a fixed order that
 * the private constructor reads back in the same order.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.BannerActionListener;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.AppointmentType;
import com.brivitra.patientengagement.happeningsoon.format.HappeningTimeFormatter;
import com.brivitra.patientengagement.happeningsoon.schedule.TimeDisplayStyle;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class InpatientEvent implements BannerActionListener, Parcelable {

    @SerializedName("EventId")
    private final String _ID;
    @SerializedName("DisplayName")
    private final String _displayName;
    @SerializedName("StartInstant")
    private final Date _start;
    /**
     * Not final because the Parcel constructor turns the zero sentinel back into null.
     */
    @SerializedName("EndInstant")
    private Date _end;
    @SerializedName("Precision")
    private final TimeDisplayStyle _precision;
    @SerializedName("Type")
    private final AppointmentType _type;
    /**
     * These ISO strings carry time-zone information and are tried before the Date fields whenever
     * text is built.
     */
    @SerializedName("StartISOTime")
    private final String _startISOTime;
    @SerializedName("EndISOTime")
    private final String _endISOTime;
    @SerializedName("CreatingUser")
    private final String _creatingUser;
    @SerializedName("CreatingUserName")
    private final String _creatingUserName;
    /**
     * Chooses "last modified by" rather than "created by" wording in getCreatorLabel.
     */
    @SerializedName("IsPtEditedEvent")
    private final boolean _isPtEditedEvent;

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    private InpatientEvent(Parcel in) {
        this._ID = in.readString();
        this._displayName = in.readString();
        this._start = new Date(in.readLong());
        this._end = new Date(in.readLong());
        // writeToParcel writes 0 for a missing end, so 0 is read back as "no end".
        if(_end.getTime() == 0){
            _end = null;
        }
        // Enums travel as their string form and are restored with valueOf, so the written string
        // must match the constant name.
        this._precision = TimeDisplayStyle.valueOf(in.readString());
        this._type = AppointmentType.valueOf(in.readString());
        this._startISOTime = in.readString();
        this._endISOTime = in.readString();
        this._creatingUser = in.readString();
        this._creatingUserName = in.readString();
        // The flag travels as the text "TRUE" or "FALSE"; any other value reads as false.
        this._isPtEditedEvent = "TRUE".equals(in.readString());
    }

    @Override
    public void loadIcon(final Context context, IPEPerson bannerSubject, final ImageCallback imageCallback) {
        // Zero means no bundled drawable; only a positive id is delivered at the end.
        int drawableImageResId = 0;
        // Types not listed here leave the id at zero, so no callback fires for them.
        switch (_type) {
            case APPOINTMENT:
            case HOV_APPOINTMENT:
                drawableImageResId = R.drawable.event_schedule;
                break;
            case NURSING_TASK:
                drawableImageResId = R.drawable.event_nursing;
                break;
            case MEDICATION_ADMINISTRATION:
                drawableImageResId = R.drawable.event_medication;
                break;
            case SURGERY:
                drawableImageResId = R.drawable.event_surgery;
                break;
            // A user event shows the banner subject's avatar, a circular image carrying their
            // initial on their color, instead of a fixed icon.
            case USER_EVENT: {
                String name = bannerSubject.getNickname();
                // The first character of the nickname becomes the initial; a null or empty nickname
                // gives a blank.
                final char initial = name != null && !name.isEmpty() ? name.charAt(0) : ' ';
                final int bgColor = bannerSubject.getColor(context);
                // The initial on its color is delivered at once, and getPhoto may call the listener
                // later with a loaded photo, so the callback can fire twice.
                imageCallback.onDrawableLoaded(new CircularBitmapDrawable(context, null, initial, bgColor, 2.0f));
                bannerSubject.getPhoto(context, false, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable image, IImageDataSource imageDataSource) {
                        imageCallback.onDrawableLoaded(new CircularBitmapDrawable(context, image.getBitmap(), initial, bgColor, 2.0f));
                    }

                    // A failed load keeps whatever drawable was already delivered.
                    @Override
                    public void onImageLoadFailed(IImageDataSource imageDataSource) {

                    }
                });
                break;
            }
        }
        if (drawableImageResId > 0) {
            imageCallback.onDrawableLoaded(ContextCompat.getDrawable(context, drawableImageResId));
        }
    }

    @Override
    public String getTimeRangeText(Context context) {
        // The parsed ISO start is used when available; otherwise the Date field is used.
        Date start = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_startISOTime);
        if (start == null) {
            start = _start;
        }
        Date end = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_endISOTime);
        if (end == null) {
            end = _end;
        }
        // A range is shown only when the end is strictly after the start. For example, start 9:00
        // with end 9:00, or with no end, shows just "9:00" at the event's precision.
        if (end != null && end.after(start)) {
            return HappeningTimeFormatter.formatTimeSpan(start, end, _precision, context);
        } else {
            return HappeningTimeFormatter.formatTime(start, _precision, context);
        }
    }

    @Override
    public String getStartTimeText(Context context) {
        Date start = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_startISOTime);
        if (start == null) {
            start = _start;
        }
        return HappeningTimeFormatter.formatTime(start, _precision, context);
    }

    @Override
    public String getStartDateText(Context context) {
        Date start = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_startISOTime);
        if (start == null) {
            start = _start;
        }
        // Only the day is formatted, so precision plays no part here.
        return HappeningTimeFormatter.getRelativeDayString(start, context);
    }

    @Override
    public String getTitle(Context context) {
        // Medication administration events all share one localized title rather than the server
        // display name.
        if(_type == AppointmentType.MEDICATION_ADMINISTRATION){
            return context.getString(R.string.wp_happening_soon_medications);
        } else {
            return getDisplayName();
        }
    }

    public Date getStart() {
        return _start;
    }

    public String getStartISOTime() {
        return this._startISOTime;
    }

    public AppointmentType getType() {
        return _type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_ID);
        dest.writeString(_displayName);
        // The start must be non-null here, since getTime is called on it directly.
        dest.writeLong(_start.getTime());
        if (_end != null) {
            dest.writeLong(_end.getTime());
        } else {
            // Zero marks a missing end; the Parcel constructor maps it back to null.
            dest.writeLong(0);
        }
        dest.writeString(_precision.toString());
        dest.writeString(_type.toString());
        dest.writeString(_startISOTime);
        dest.writeString(_endISOTime);
        dest.writeString(_creatingUser);
        dest.writeString(_creatingUserName);
        // Written as text to match the "TRUE" comparison in the Parcel constructor.
        dest.writeString(_isPtEditedEvent ? "TRUE" : "FALSE");
    }

    /**
     * Android uses this to rebuild events from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<InpatientEvent> CREATOR = new Parcelable.Creator<InpatientEvent>() {
        public InpatientEvent createFromParcel(Parcel in) {
            return new InpatientEvent(in);
        }

        public InpatientEvent[] newArray(int size) {
            return new InpatientEvent[size];
        }
    };

    public String getId() {
        return _ID;
    }

    public Date getEnd() {
        return _end;
    }

    public String getEndISOTime() {
        return _endISOTime;
    }

    public String getDisplayName() {
        return _displayName;
    }

    @Override
    public String getCreatorLabel(Context context) {
        String str = null;
        // Only user events with a non-blank creator id get a label; every other path returns null.
        if (_type == AppointmentType.USER_EVENT && !StringUtils.isNullOrWhiteSpace(_creatingUser)) {
            // Each link in the chain (the application API, the user context, the user) may be
            // missing. A missing link leaves the label null.
            IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(
                    ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (api != null) {
                UserContext userContext = api.getCurrentUserContext();
                if (userContext != null) {
                    IPEUser user = userContext.getUser();
                    if (user != null) {
                        // If the creator id matches the signed-in user, "current user" wording is
                        // used, which needs no name. Otherwise the label needs the creator's name,
                        // and is null when that name is blank.
                        if (StringUtils.isEqual(user.getIdentifier(), _creatingUser)) {
                            // The patient-edited flag selects the "last modified" string over the
                            // "created" string.
                            if (_isPtEditedEvent) {
                                str = context.getString(R.string.wp_happening_soon_user_event_last_modified_by_current_user);
                            } else {
                                str = context.getString(R.string.wp_happening_soon_user_event_created_by_current_user);
                            }
                        } else if (!StringUtils.isNullOrWhiteSpace(_creatingUserName)) {
                            if (_isPtEditedEvent) {
                                str = context.getString(R.string.wp_happening_soon_user_event_last_modified_by_other_user, _creatingUserName);
                            } else {
                                str = context.getString(R.string.wp_happening_soon_user_event_created_by_other_user, _creatingUserName);
                            }
                        }

                    }
                }
            }
        }
        return str;
    }
}
