package epic.mychart.android.library.appointments.Models;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.models.EVisit;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.telemedicine.InitVideoResponse;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A visit of the signed-in patient as the appointments web service sends it: its ids, times,
 * organization, visit kind, check-in and arrival state, and the visits grouped or linked with it.
 * Simple values are kept by their element name, nested elements as bundles of their children;
 * grouped and linked visits are parsed as nested appointments.
 */
public class Appointment implements IParcelable {

    public enum Status { Scheduled, Arrived, Completed, Canceled, NoShow, Unknown }

    public enum ArrivalStatus { DEFAULT, SIGNEDIN, CHECKEDIN, EDARRIVED }

    public enum ArrivalAllowedStatus { YES, NO, UNKNOWN }

    public enum AvsType { None, Standard, MobileOptimized }

    public enum ECheckInStatus { NotStarted, InProgress, Completed }

    public enum TelemedicineCannotJoinReason { NONE, ECHECK_IN_INCOMPLETE, OUTSIDE_WINDOW }

    public enum VisitType {
        Standard, Surgery, Admission, PastAdmission, EDVisit, EVisit, VideoVisit, Group;

        /** The visit type's name as the patient reads it, from the string wp_visit_type_<name>. */
        public String getDisplayName(Context context) {
            int id = context.getResources().getIdentifier("wp_visit_type_" + name().toLowerCase(Locale.ROOT), "string", context.getPackageName());
            return id == 0 ? name() : context.getString(id);
        }
    }

    /** The server's date format, in the visit's time zone where one is given. */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    Bundle values = new Bundle();
    private OrganizationInfo organization;
    private List<Appointment> groupedAppointments = new ArrayList<>();
    private List<Appointment> linkedAppointments = new ArrayList<>();

    public Appointment() {}

    public Appointment(Parcel in) {
        values = in.readBundle(getClass().getClassLoader());
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
        in.readTypedList(groupedAppointments, CREATOR);
        in.readTypedList(linkedAppointments, CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
        dest.writeParcelable(organization, flags);
        dest.writeTypedList(groupedAppointments);
        dest.writeTypedList(linkedAppointments);
    }

    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(elementName))) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("GroupedAppointments") || n.equalsIgnoreCase("LinkedAppointments")) {
                    parseList(parser, n, n.equalsIgnoreCase("GroupedAppointments") ? groupedAppointments : linkedAppointments);
                } else if (n.equalsIgnoreCase("Organization")) {
                    organization = parseOrganization(parser);
                } else {
                    put(values, n, readElement(parser));
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Reads the element at the parser: its text, or a bundle of its children when it has any.
     */
    static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = parser.getName();
        Bundle children = null;
        StringBuilder text = new StringBuilder();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(name))) {
            if (eventType == XmlPullParser.START_TAG) {
                if (children == null) {
                    children = new Bundle();
                }
                String child = parser.getName();
                put(children, child, readElement(parser));
            } else if (eventType == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
            eventType = parser.next();
        }
        return children != null ? children : text.toString();
    }

    /**
     * Text is kept as a string; an element with children is added to the list of that name.
     */
    private static void put(Bundle bundle, String name, Object value) {
        if (value instanceof Bundle) {
            ArrayList<Bundle> list = bundle.getParcelableArrayList(name);
            if (list == null) {
                list = new ArrayList<>();
                bundle.putParcelableArrayList(name, list);
            }
            list.add((Bundle) value);
        } else {
            bundle.putString(name, (String) value);
        }
    }

    /**
     * The bundles of the elements named itemName inside the element named listName (or directly
     * inside the appointment when listName is null).
     */
    static ArrayList<Bundle> items(Bundle bundle, String listName, String itemName) {
        Bundle holder = bundle;
        if (listName != null) {
            ArrayList<Bundle> lists = bundle.getParcelableArrayList(listName);
            holder = lists == null || lists.isEmpty() ? null : lists.get(0);
        }
        ArrayList<Bundle> list = holder == null ? null : holder.<Bundle>getParcelableArrayList(itemName);
        return list == null ? new ArrayList<>() : list;
    }

    private Bundle child(String name) {
        ArrayList<Bundle> list = items(values, null, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static void parseList(XmlPullParser parser, String listTag, List<Appointment> list)
            throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(listTag))) {
            if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("Appointment")) {
                Appointment child = new Appointment();
                child.parse(parser, "Appointment");
                list.add(child);
            }
            eventType = parser.next();
        }
    }

    private static OrganizationInfo parseOrganization(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = null;
        String name = null;
        boolean external = false;
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("Organization"))) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("OrganizationID")) {
                    id = parser.nextText();
                } else if (n.equalsIgnoreCase("OrganizationName")) {
                    name = parser.nextText();
                } else if (n.equalsIgnoreCase("IsExternal")) {
                    external = Boolean.parseBoolean(parser.nextText());
                }
            }
            eventType = parser.next();
        }
        return new OrganizationInfo(id, name, external);
    }

    private String string(String key) {
        return values.getString(key);
    }

    private boolean bool(String key) {
        return bool(values, key);
    }

    private int integer(String key) {
        return integer(values, key);
    }

    private <E extends Enum<E>> E enumValue(String key, Class<E> type, E fallback) {
        return enumValue(values, key, type, fallback);
    }

    private Date date(String key, TimeZone timeZone) {
        return date(values, key, timeZone);
    }

    static boolean bool(Bundle bundle, String key) {
        return Boolean.parseBoolean(bundle.getString(key));
    }

    static int integer(Bundle bundle, String key) {
        try {
            return Integer.parseInt(bundle.getString(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static <E extends Enum<E>> E enumValue(Bundle bundle, String key, Class<E> type, E fallback) {
        String value = bundle.getString(key);
        if (value != null) {
            for (E e : type.getEnumConstants()) {
                if (e.name().equalsIgnoreCase(value.trim())) {
                    return e;
                }
            }
        }
        return fallback;
    }

    static Date date(Bundle bundle, String key, TimeZone timeZone) {
        String value = bundle.getString(key);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        try {
            return format.parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    static TimeZone timeZone(String id) {
        return id == null || id.trim().isEmpty() ? null : TimeZone.getTimeZone(id.trim());
    }

    // Ids and text

    public String getId() {
        return string("ID");
    }

    public String getCsn() {
        return string("Csn");
    }

    public String getDat() {
        return string("Dat");
    }

    public String getAlternateId() {
        return string("AlternateID");
    }

    public String getExternalAvsId() {
        return string("ExternalAvsID");
    }

    public boolean hasExternalAvs() {
        return getExternalAvsId() != null && !getExternalAvsId().isEmpty();
    }

    public String getPhoneNumber() {
        return string("PhoneNumber");
    }

    public Provider getProvider() {
        String name = string("ProviderName");
        if (name == null) {
            return null;
        }
        Provider provider = new Provider(name, null, null, null, null, false, false, false, false, null, false, null, null, isExternal());
        provider.setAddress(string("ProviderAddress"));
        return provider;
    }

    public String getProviderId() {
        return string("ProviderID");
    }

    public Department getDepartment() {
        String name = string("Location");
        return name == null ? null : new Department(string("DepartmentID"), name, string("DepartmentAddress"), string("DepartmentPhone"));
    }

    public String getLocation() {
        return string("Location");
    }

    /**
     * @return The city of the department the visit takes place in.
     */
    public String getCity() {
        return string("DepartmentCity");
    }

    public String getCheckInBarcode() {
        return string("CheckInBarcode");
    }

    public String getCheckInBarcodeKey() {
        return string("CheckInBarcodeKey");
    }

    public String getMedicationName() {
        return string("MedicationName");
    }

    public String getSurgeryTime12Hour() {
        return string("SurgeryTime12Hour");
    }

    public String getVisitInstructions() {
        return string("VisitInstructions");
    }

    public String getVisitTitle(Context context) {
        return string("VisitTypeName");
    }

    public BannerState getCardTitle() {
        return new BannerState.FromContext(this::getVisitTitle);
    }

    public BannerState getECheckInHeader() {
        String header = string("ECheckInHeader");
        return header == null ? null : new BannerState.FromContext(context -> header);
    }

    // Organization

    public OrganizationInfo getOrganization() {
        return organization;
    }

    public OrganizationInfo getOrganizationInfo() {
        return organization;
    }

    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
    }

    public String getOrganizationId() {
        return organization == null ? null : organization.getOrganizationId();
    }

    public String getOrganizationName(Context context) {
        return organization == null ? null : organization.getOrganizationName();
    }

    // Times

    public TimeZone getTimeZone() {
        TimeZone zone = timeZone(string("TimeZone"));
        return zone == null ? TimeZone.getDefault() : zone;
    }

    public TimeZone getTimeZoneFromCode() {
        return timeZone(string("TimeZone"));
    }

    public TimeZone getArrivalTimeZone() {
        TimeZone zone = timeZone(string("ArrivalTimeZone"));
        return zone == null ? getTimeZone() : zone;
    }

    public Date getDate() {
        return date("Date", getTimeZone());
    }

    public Date getStartDate() {
        Date start = date("StartDate", getTimeZone());
        return start == null ? getDate() : start;
    }

    public Date getArrivalDate() {
        return date("ArrivalDate", getArrivalTimeZone());
    }

    public Date getArrivalWindowStartTime() {
        return date("ArrivalWindowStartTime", getArrivalTimeZone());
    }

    public int getDurationMinutes() {
        return integer("Duration");
    }

    public boolean showsDuration() {
        return bool("ShowDuration");
    }

    public boolean hasTimeChange() {
        return bool("HasTimeChange");
    }

    public boolean hasFuzzyTime() {
        return bool("HasFuzzyTime");
    }

    public boolean isTimeHidden() {
        return bool("IsTimeHidden");
    }

    public boolean isExpectedTimeHidden() {
        return bool("IsExpectedTimeHidden");
    }

    public boolean isTimeToBeDetermined() {
        return bool("IsTimeTBD");
    }

    public boolean isNotificationPromptHidden() {
        return bool("IsNotificationPromptHidden");
    }

    public boolean usesAlternateTimeDisplay() {
        return bool("UsesAlternateTimeDisplay");
    }

    // Kind of visit

    public Status getStatus() {
        return enumValue("Status", Status.class, Status.Unknown);
    }

    public boolean isCancelled() {
        return getStatus() == Status.Canceled;
    }

    public boolean isCanceled() {
        return isCancelled();
    }

    public VisitType getVisitType() {
        return enumValue("VisitType", VisitType.class, VisitType.Standard);
    }

    public AvsType getAvsType() {
        return enumValue("AvsType", AvsType.class, AvsType.None);
    }

    public boolean isAdmissionAvs() {
        return getVisitType() == VisitType.PastAdmission || getVisitType() == VisitType.Admission;
    }

    public boolean isEncounterBased() {
        return bool("IsEncounterBased");
    }

    public boolean isExternal() {
        return organization != null && organization.isExternal();
    }

    public boolean isSurgery() {
        return getVisitType() == VisitType.Surgery;
    }

    public boolean isInpatient() {
        return getVisitType() == VisitType.Admission;
    }

    public boolean isEDVisit() {
        return getVisitType() == VisitType.EDVisit;
    }

    public boolean isEdVisit() {
        return isEDVisit();
    }

    public boolean isEVisit() {
        return getVisitType() == VisitType.EVisit;
    }

    public boolean isVideoVisit() {
        return getVisitType() == VisitType.VideoVisit;
    }

    public boolean isTelehealthVisit() {
        return isVideoVisit() && bool("IsTelehealth");
    }

    public boolean isVirtual() {
        return isVideoVisit() || bool("IsVirtual");
    }

    public boolean isOnDemand() {
        return bool("IsOnDemand");
    }

    public boolean isSelfRegistration() {
        return bool("IsSelfRegistration");
    }

    public boolean isGroupAppointment() {
        return getVisitType() == VisitType.Group;
    }

    public boolean isGrouped() {
        return !groupedAppointments.isEmpty();
    }

    public List<Appointment> getGroupedAppointments() {
        return groupedAppointments;
    }

    public List<Appointment> getGroupAppointments() {
        return groupedAppointments;
    }

    public List<Appointment> getLinkedAppointments() {
        return linkedAppointments;
    }

    public int getUpcomingProcedureCount() {
        return integer("UpcomingProcedureCount");
    }

    public int getAvailableAppointmentCount() {
        return integer("AvailableAppointmentCount");
    }

    public boolean hasInfiniteAppointments() {
        return bool("HasInfiniteAppointments");
    }

    public boolean hasAlert() {
        return bool("HasAlert");
    }

    public boolean isEligibleForPrompt() {
        return bool("IsEligibleForPrompt");
    }

    public WaitListEntry getWaitListEntry() {
        Bundle entry = child("WaitListEntry");
        return entry == null ? null : new WaitListEntry(entry);
    }

    public void setWaitListEntry(WaitListEntry waitListEntry) {
        values.remove("WaitListEntry");
        if (waitListEntry != null) {
            put(values, "WaitListEntry", waitListEntry.values);
        }
    }

    public JustScheduledDetails getJustScheduledDetails() {
        Bundle details = child("JustScheduledDetails");
        return details == null ? null : new JustScheduledDetails(details);
    }

    public List<ECheckInStep> getECheckInSteps() {
        List<ECheckInStep> steps = new ArrayList<>();
        for (Bundle step : items(values, "ECheckInSteps", "ECheckInStep")) {
            steps.add(new ECheckInStep(step));
        }
        return steps;
    }

    public EVisit getEVisit() {
        Bundle eVisit = child("EVisit");
        return eVisit == null ? null : new EVisit(eVisit);
    }

    public SurgicalCase getSurgery() {
        Bundle surgery = child("Surgery");
        return surgery == null ? null : new SurgicalCase(surgery);
    }

    public SurgicalCase.SurgeryTimeOfDayEnum getSurgeryTimeOfDay() {
        SurgicalCase surgery = getSurgery();
        return surgery == null ? SurgicalCase.SurgeryTimeOfDayEnum.NONE : surgery.getTimeOfDay();
    }

    // Cancel

    public boolean allowsDirectCancel() {
        return bool("AllowsDirectCancel");
    }

    public boolean allowsCancelRequest() {
        return bool("AllowsCancelRequest");
    }

    public boolean shouldCallToCancel() {
        return !allowsDirectCancel() && !allowsCancelRequest() && !isCancelled();
    }

    // Security and details

    public boolean isVisitSecurityExempt() {
        return bool("IsVisitSecurityExempt");
    }

    public boolean hasAppointmentDetailsSecurity() {
        return bool("HasAppointmentDetailsSecurity");
    }

    public boolean hasAdmissionsSecurity() {
        return bool("HasAdmissionsSecurity");
    }

    public boolean hasVisitSummarySecurity() {
        return bool("HasVisitSummarySecurity");
    }

    public boolean isVisitSummaryAvailable() {
        return bool("IsVisitSummaryAvailable");
    }

    public boolean hasAppointmentSummary() {
        return bool("HasAppointmentSummary");
    }

    public boolean isReleaseProhibited() {
        return bool("IsReleaseProhibited");
    }

    public boolean isDetailsEnabled() {
        return bool("IsDetailsEnabled");
    }

    public boolean isDetailViewSuppressed() {
        return bool("IsDetailViewSuppressed");
    }

    public boolean isDetailViewRestricted() {
        return bool("IsDetailViewRestricted");
    }

    public boolean isDetailViewExcluded() {
        return bool("IsDetailViewExcluded");
    }

    // E-check-in and questionnaires

    public boolean isECheckInEnabled() {
        return bool("IsECheckInEnabled");
    }

    public boolean canECheckIn() {
        return isECheckInEnabled() && getECheckInStatus() != ECheckInStatus.Completed && !isCancelled();
    }

    public boolean canECheckInAfterArrival() {
        return canECheckIn() && bool("CanECheckInAfterArrival");
    }

    public ECheckInStatus getECheckInStatus() {
        return enumValue("ECheckInStatus", ECheckInStatus.class, ECheckInStatus.NotStarted);
    }

    public boolean isCheckInStarted() {
        return getECheckInStatus() == ECheckInStatus.InProgress;
    }

    public boolean hasCheckInActivity() {
        return getECheckInStatus() != ECheckInStatus.NotStarted;
    }

    public boolean isAdditionalStepsRequired() {
        return bool("IsAdditionalStepsRequired");
    }

    public boolean isPreArrivalCheckIn() {
        return bool("IsPreArrivalCheckIn");
    }

    public boolean isQuestionnaireEnabled() {
        return bool("IsQuestionnaireEnabled");
    }

    // Video

    public boolean isInVideoWindow() {
        return bool("IsInVideoWindow");
    }

    public boolean canJoinVideo() {
        return isVideoVisit() && isInVideoWindow() && getTelemedicineCannotJoinReason() == TelemedicineCannotJoinReason.NONE;
    }

    public boolean isVideoVisitJoinable() {
        return canJoinVideo();
    }

    /**
     * @return Why the video visit can't be joined now, as a video-session status; SUCCESS when it
     * can.
     */
    public InitVideoResponse.Status getVideoVisitStatus() {
        if (canJoinVideo()) {
            return InitVideoResponse.Status.SUCCESS;
        }
        if (getTelemedicineCannotJoinReason() == TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE) {
            return InitVideoResponse.Status.ECHECK_IN_INCOMPLETE;
        }
        if (getTelemedicineCannotJoinReason() == TelemedicineCannotJoinReason.OUTSIDE_WINDOW || !isInVideoWindow()) {
            return InitVideoResponse.Status.OUTSIDE_WINDOW;
        }
        return InitVideoResponse.Status.UNKNOWN;
    }

    public boolean hasWaitingRoom() {
        return bool("HasWaitingRoom");
    }

    public int getMinutesBeforeJoinAllowed() {
        return integer("MinutesBeforeJoinAllowed");
    }

    public TelemedicineCannotJoinReason getTelemedicineCannotJoinReason() {
        return enumValue("TelemedicineCannotJoinReason", TelemedicineCannotJoinReason.class, TelemedicineCannotJoinReason.NONE);
    }

    // Arrival

    public ArrivalStatus getArrivalStatus() {
        return enumValue("ArrivalStatus", ArrivalStatus.class, ArrivalStatus.DEFAULT);
    }

    public int getArrivalStatusCode() {
        return integer("ArrivalStatusCode");
    }

    public int getArrivalCheckInValue() {
        return integer("ArrivalCheckInValue");
    }

    public ArrivalAllowedStatus getArrivalAllowedStatus() {
        return enumValue("ArrivalAllowedStatus", ArrivalAllowedStatus.class, ArrivalAllowedStatus.UNKNOWN);
    }

    public boolean hasArrived() {
        return getArrivalStatus() != ArrivalStatus.DEFAULT;
    }

    public boolean isArrivalDisabled() {
        return bool("IsArrivalDisabled");
    }

    public boolean isArrivalCancelled() {
        return bool("IsArrivalCancelled");
    }

    public boolean isArrivalAlertShown() {
        return bool("IsArrivalAlertShown");
    }

    public boolean isArrivalActionSheetShown() {
        return bool("IsArrivalActionSheetShown");
    }

    /**
     * @return How the arrival at the visit is noticed: by the department's geofence (when the
     * organisation names no mechanism) or by its Bluetooth beacons.
     */
    public WPAppointmentSelfArrivalMechanism getSelfArrivalMechanism() {
        return enumValue("ArrivalMechanism", WPAppointmentSelfArrivalMechanism.class, WPAppointmentSelfArrivalMechanism.GEOFENCE);
    }

    /**
     * @return The UUID of the department's beacons; their major and minor follow.
     */
    public String getBeaconUuid() {
        return string("BeaconUUID");
    }

    public String getBeaconMajor() {
        return string("BeaconMajor");
    }

    public String getBeaconMinor() {
        return string("BeaconMinor");
    }

    public boolean isLocationSuppressed() {
        return bool("IsLocationSuppressed");
    }

    public boolean isCoordinatesSuppressed() {
        return bool("IsCoordinatesSuppressed");
    }

    public LatLng getCoordinates() {
        String latitude = string("Latitude");
        String longitude = string("Longitude");
        if (latitude == null || longitude == null) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Takes in the values of the visit's loaded details; a null leaves the visit as it is.
     */
    public void setDetails(Appointment details) {
        if (details != null) {
            values.putAll(details.values);
        }
    }
}
