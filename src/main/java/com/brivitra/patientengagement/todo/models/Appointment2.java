/*
 * Models one appointment that arrives through Gson and moves between Android components as a
 * Parcelable, together with any component appointments nested under it. When components exist, the
 * status, active CSN and provider are taken from them. getStatus combines the components' statuses
 * into one, and getActiveCsn walks the components in date order to find the first open one.
 * Arrival date and time zone are worked out on first use and then cached in fields, so the first
 * call fixes each value. writeToParcel and the Parcel constructor must keep the same field order,
 * and nested components are parceled recursively.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.TaskTimeFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class Appointment2 implements ListItem, Parcelable {

    @SerializedName(value = "AreAdditionalStepsRequired")
    private boolean additionalStepsRequired;

    @SerializedName(value = "IsTelemedicine")
    private boolean isTelemedicine;

    @SerializedName(value = "IsOnDemand")
    private boolean isOnDemand;

    @SerializedName(value = "IsSurgery")
    private boolean isSurgery;

    @SerializedName(value = "IsTimeTBD")
    private boolean isTimeTbd;

    @SerializedName(value = "ShowOnlyArrivalTime")
    private boolean showOnlyArrivalTime;

    @SerializedName(value = "Providers")
    private final ArrayList<Provider> providers;

    @SerializedName(value = "BarcodeKey")
    private String barcodeKey;

    @SerializedName(value = "CSN")
    private String csn;

    @SerializedName(value = "PrimaryProvider")
    private Provider primaryProvider;

    @SerializedName(value = "DateTime")
    private Date dateTime;

    @SerializedName(value = "ArrivalDateTime")
    private String arrivalDateTimeText;

    private Date arrivalDate;

    @SerializedName(value = "EVisit")
    private EVisit eVisit;

    /**
     * Raw e-check-in code. getStatus maps it through AppointmentStatus.valueOf only when there are
     * no components, so an unlisted code such as 0 becomes UNKNOWN.
     */
    @SerializedName(value = "ECheckInStatus")
    private int eCheckInStatus;

    @SerializedName(value = "orgInfo")
    private OrganizationInfo orgInfo;

    @SerializedName(value = "PrimaryDepartment")
    private PrimaryDepartment primaryDepartment;

    /**
     * Cached result of getTimeZone. It is transient, so Gson skips it, and it is not parceled
     * either, so it is recomputed after unparceling.
     */
    private transient TimeZone timeZone;

    @SerializedName(value = "SurgeryTimeOfDay")
    private String surgeryTimeOfDay;

    @SerializedName(value = "ComponentAppointments")
    private ArrayList<Appointment2> componentAppointments;


    @SerializedName(value = "VisitType")
    private VisitType visitType;

    /**
     * Fallback source for the time zone. It is transient, so the constructors set it instead of
     * Gson, and setTimeZoneProvider can replace it.
     */
    private transient TimeZoneInfo timeZoneProvider;

    /**
     * Gson uses this no-argument constructor, so nested objects and lists start non-null and keep
     * these defaults when the JSON omits them.
     */
    public Appointment2() {
        orgInfo = new OrganizationInfo();
        visitType = new VisitType();
        primaryDepartment = new PrimaryDepartment();
        providers = new ArrayList<>(1);
        componentAppointments = new ArrayList<>();
        timeZoneProvider = TaskTimeFormatter.createTimeZoneInfo();
    }

    /**
     * Restores what writeToParcel wrote and must read in exactly that order. Providers and orgInfo
     * are not in the parcel, so here they stay at their empty defaults.
     */
    public Appointment2(Parcel in) {
        providers = new ArrayList<>(1);
        orgInfo = new OrganizationInfo();
        visitType = new VisitType();
        primaryDepartment = new PrimaryDepartment();
        componentAppointments = new ArrayList<>();
        timeZoneProvider = TaskTimeFormatter.createTimeZoneInfo();

        csn = in.readString();
        surgeryTimeOfDay = in.readString();

        // The six flags arrive as one array in write order, so the length here must match the
        // array writeToParcel wrote.
        boolean[] boolArray = new boolean[6];
        in.readBooleanArray(boolArray);
        isSurgery = boolArray[0];
        isTelemedicine = boolArray[1];
        isTimeTbd = boolArray[2];
        isOnDemand = boolArray[3];
        additionalStepsRequired = boolArray[4];
        showOnlyArrivalTime = boolArray[5];

        long[] longArray = new long[2];
        in.readLongArray(longArray);
        // A missing date is written as -1, and any value not above zero is read back as null.
        if (longArray[0] > 0)
            dateTime = new Date(longArray[0]);

        if (longArray[1] > 0)
            arrivalDate = new Date(longArray[1]);

        arrivalDateTimeText = in.readString();
        eCheckInStatus = in.readInt();
        barcodeKey = in.readString();

        eVisit = in.readParcelable(EVisit.class.getClassLoader());
        primaryProvider = in.readParcelable(Provider.class.getClassLoader());
        // Visit type and primary department are read back into their fields
        visitType = in.readParcelable(VisitType.class.getClassLoader());
        primaryDepartment = in.readParcelable(PrimaryDepartment.class.getClassLoader());

        in.readTypedList(componentAppointments, CREATOR);
    }

    public static final Parcelable.Creator<Appointment2> CREATOR = new AppointmentCreator();

    /**
     * Keeps only the four states that count toward the combined status. NOT_OFFERED, NOT_NEEDED
     * and UNKNOWN components are dropped.
     */
    private ArrayList<AppointmentStatus> getAppointmentStatuses() {
        ArrayList<AppointmentStatus> filteredStatuses = new ArrayList<>();
        for (Appointment2 component : componentAppointments) {
            switch (component.getStatus()) {
                case NOT_STARTED:
                case IN_PROGRESS:
                case COMPLETED:
                case NOT_YET_AVAILABLE:
                    filteredStatuses.add(component.getStatus());
                    break;

                default:
                    break;
            }
        }
        return filteredStatuses;
    }

    /**
     * Sorts a copy, so the stored component order is left unchanged.
     */
    private ArrayList<Appointment2> getSortedComponents() {
        ArrayList<Appointment2> sortedComponents = new ArrayList<>(componentAppointments);
        Collections.sort(sortedComponents, new AppointmentDateComparator(this));
        return sortedComponents;
    }

    /**
     * Parses arrivalDateTimeText once through the MyChartRef component API and caches the result.
     * If the text is blank or the API is not registered, it returns null, and the next call tries
     * the parse again.
     */
    public Date getArrivalDate() {
        if (arrivalDate == null && !StringUtils.isNullOrWhiteSpace(arrivalDateTimeText)) {
            final IMyChartRefComponentAPI myChartRefComponentAPI =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

            if (myChartRefComponentAPI != null) {
                setArrivalDate(myChartRefComponentAPI.getDateFromServerDateFormat(arrivalDateTimeText));
            }
        }
        return arrivalDate;
    }

    /**
     * This only matters until getTimeZone has cached a value; after that the cached zone is kept.
     */
    public void setTimeZoneProvider(TimeZoneInfo timeZoneProvider) {
        this.timeZoneProvider = timeZoneProvider;
    }

    public void setArrivalDate(Date arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    @Override
    public boolean conflictsWith(ListItem other) {
        return false;
    }

    public enum AppointmentStatus {
        UNKNOWN(-1),
        NOT_OFFERED(1),
        NOT_YET_AVAILABLE(2),
        NOT_STARTED(3),
        IN_PROGRESS(4),
        COMPLETED(5),
        NOT_NEEDED(6);


        /**
         * Linear search over the constants, so any code without a match, such as 0 or 7, gives
         * UNKNOWN. This overloads the generated valueOf(String) and does not replace it.
         */
        public static AppointmentStatus valueOf(int value) {
            AppointmentStatus results[] = AppointmentStatus.values();

            for (AppointmentStatus r : results) {
                if (r.getValue() == value) {
                    return r;
                }
            }

            return UNKNOWN;
        }

        private int value;

        AppointmentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Returns the held list itself, so changes made by a caller also change getStatus and
     * getActiveCsn results.
     */
    public ArrayList<Appointment2> getComponentAppointments() {
        return componentAppointments;
    }

    public int getComponentCount() { return componentAppointments.size(); }

    public String getCsn() {
        return csn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Without components this is the appointment's own CSN. Otherwise the components are scanned
     * in date order and the first one that is NOT_STARTED or IN_PROGRESS wins. For example,
     * components at 9:00 COMPLETED and 10:00 NOT_STARTED give the 10:00 CSN, and if none is open
     * the result is null.
     */
    public String getActiveCsn() {
        if (getComponentCount() == 0) {
            return getCsn();
        }

        for (Appointment2 component : getSortedComponents()) {
            switch (component.getStatus()) {
                case NOT_STARTED:
                case IN_PROGRESS:
                    return component.getCsn();

                default:
                    break;
            }
        }


        return null;
    }

    public Date getDateTime() {
        return dateTime;
    }

    /**
     * Without components, the status is decoded from eCheckInStatus. With components, the filtered
     * statuses are combined by precedence: if all are COMPLETED the result is COMPLETED, else any
     * IN_PROGRESS gives IN_PROGRESS, else NOT_STARTED. For example, COMPLETED, NOT_STARTED and
     * IN_PROGRESS give IN_PROGRESS. Each component's status is worked out the same way, so nested
     * components recurse.
     */
    public AppointmentStatus getStatus() {

        if (getComponentCount() == 0) {
            return AppointmentStatus.valueOf(eCheckInStatus);
        }

        ArrayList<AppointmentStatus> filteredStatuses = getAppointmentStatuses();

        // If the (filtered) array is... empty, then everything is NOT_YET_AVAILABLE
        if (filteredStatuses.size() == 0) {
            return AppointmentStatus.NOT_YET_AVAILABLE;
        }

        boolean allCompleted = true;
        boolean anyNotStarted = false;
        boolean anyInProgress = false;

        for (AppointmentStatus s : filteredStatuses) {
            switch (s) {
                case IN_PROGRESS:
                    allCompleted = false;
                    anyInProgress = true;
                    break;

                // NOT_YET_AVAILABLE counts as not started, so a mix of COMPLETED and
                // NOT_YET_AVAILABLE combines to NOT_STARTED.
                case NOT_YET_AVAILABLE:
                case NOT_STARTED:
                    allCompleted = false;
                    anyNotStarted = true;
                    break;

                case COMPLETED:
                    break;

                default:
                    allCompleted = false;
                    break;
            }
        }

        if (allCompleted) {
            return AppointmentStatus.COMPLETED;
        }

        if (anyInProgress) {
            return AppointmentStatus.IN_PROGRESS;
        }

        if (anyNotStarted) {
            return AppointmentStatus.NOT_STARTED;
        }

        return AppointmentStatus.UNKNOWN;
    }

    public EVisit getEVisit() {
        return eVisit;
    }

    /**
     * Resolved once and cached, trying in order the primary department's zone ID, then the primary
     * provider's department zone ID, then the time zone provider, then the default zone.
     * TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a bad ID still ends the
     * search.
     */
    public TimeZone getTimeZone() {

        if (timeZone == null) {
            if (!StringUtils.isNullOrWhiteSpace(this.primaryDepartment.getTimeZoneId())) {
                timeZone = TimeZone.getTimeZone(this.primaryDepartment.getTimeZoneId());
            } else if (getPrimaryProvider() != null && getPrimaryProvider().getDepartment() != null && !StringUtils.isNullOrWhiteSpace(getPrimaryProvider().getDepartment().getTimeZoneId())) {
                timeZone = TimeZone.getTimeZone(getPrimaryProvider().getDepartment().getTimeZoneId());
            } else {
                if ( timeZoneProvider.getTimeZone() != null ) {
                    timeZone = timeZoneProvider.getTimeZone();
                } else {
                    timeZone = TimeZone.getDefault();
                }
            }
        }
        return timeZone;
    }

    public String getPrimaryDepartmentName() {
        // Returns an empty string instead of null when there is no department or no name.
        if (primaryDepartment != null && primaryDepartment.getName() != null) {
            return primaryDepartment.getName();
        }

        return "";
    }

    public OrganizationInfo getOrgInfo() {
        return orgInfo;
    }

    public Provider getPrimaryProvider() {
        return primaryProvider;
    }

    /**
     * Uses the first listed provider if there is one. Otherwise it recurses into the first
     * component's getProvider, so the answer may come from several levels down, and it returns
     * null when neither gives one.
     */
    public Provider getProvider() {
        if (providers != null && providers.size() > 0) {
            return providers.get(0);
        } else if (getComponentCount() > 0 && componentAppointments.get(0) != null && componentAppointments.get(0).getProvider() != null) {
            return componentAppointments.get(0).getProvider();
        }

        return null;
    }

    /**
     * Returns the provider's zone as is, without the null fallback to the default zone that
     * getTimeZone applies.
     */
    public TimeZone getDefaultTimeZone() {
        return timeZoneProvider.getTimeZone();
    }

    public String getVisitTypeName() {
        // When visitType or its name is null, this replaces visitType with a new VisitType and
        // returns its empty name, so callers get an empty string and not null.
        return (visitType == null || visitType.getName() == null) ? (visitType = new VisitType()).getName() : visitType.getName();
    }

    public boolean hasEVisit() {
        return eVisit != null;
    }

    public boolean isOnDemand() {
        return isOnDemand;
    }

    public boolean shouldShowArrivalTime() {
        // Needs both the flag and a parsable arrival date, and calling it may trigger the parse in
        // getArrivalDate.
        return showOnlyArrivalTime && getArrivalDate() != null;
    }

    public boolean isSurgery() {
        return isSurgery;
    }

    public boolean isTelemedicine() {
        return isTelemedicine;
    }

    public boolean isTimeTbd() {
        return isTimeTbd;
    }

    /**
     * The time of a surgery is given as a time of day, not as a time.
     */
    public boolean isTimeUnavailable() {
        return isSurgery && surgeryTimeOfDay != null;
    }

    /**
     * E-check-in asks the patient to fill in questionnaires (additional steps).
     */
    public boolean hasQuestionnaires() {
        return additionalStepsRequired;
    }


    /**
     * The write order must match the Parcel constructor. getArrivalDate is called here, so writing
     * may first parse and cache the arrival text.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(csn);
        out.writeString(surgeryTimeOfDay);

        out.writeBooleanArray(new boolean[] {
                isSurgery, isTelemedicine, isTimeTbd, isOnDemand, additionalStepsRequired, showOnlyArrivalTime
        });

        out.writeLongArray(new long[] {
                (dateTime == null) ? -1 : dateTime.getTime(),
                (getArrivalDate() == null) ? -1 : getArrivalDate().getTime()
        });
        out.writeString(arrivalDateTimeText);
        out.writeInt(eCheckInStatus);

        out.writeString(barcodeKey);

        out.writeParcelable(eVisit, flags);
        out.writeParcelable(primaryProvider, flags);
        out.writeParcelable(visitType, flags);
        out.writeParcelable(primaryDepartment, flags);

        // Each component is written by its own writeToParcel, which recurses through nested
        // components.
        out.writeTypedList(componentAppointments);
    }
}
