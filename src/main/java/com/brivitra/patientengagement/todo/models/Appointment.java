/*
 * Models a scheduled visit that Gson fills from server fields and that Android components pass to
 * each other as a Parcelable. When an appointment has component appointments, its check-in status,
 * active CSN and provider come from those components instead of its own fields. getCheckInStatus
 * rolls the component statuses into one value, and getActiveCsn walks the components sorted by
 * date. Arrival date and time zone are resolved lazily on first access and cached in fields. The
 * time zone falls back from the department, to the primary provider's address, to the shared
 * TimeZoneInfo, and finally to the device default.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.TaskUtilities;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class Appointment implements TaskIdentifiable, Parcelable {

    // Check-in states paired with the integer codes carried in the ECheckInStatus field; UNKNOWN
    // (-1) is the fallback for any code that is not listed.
    public enum CheckInStatus {
        UNKNOWN(-1),
        NOT_OFFERED(1),
        NOT_YET_AVAILABLE(2),
        NOT_STARTED(3),
        IN_PROGRESS(4),
        COMPLETED(5),
        NOT_NEEDED(6);

        private int value;

        CheckInStatus(int value) {
            this.value =value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Helper function to convert an integer into an instance of the Enum
         * @param val The integer
         * @return    The instance of the enum class that corresponds to the integer val
         */
        public static CheckInStatus valueOf(int val) {
            // Linear scan over the constants: 4 returns IN_PROGRESS, while a code such as 0 or 7
            // matches nothing and yields UNKNOWN instead of throwing.
            for(CheckInStatus status : CheckInStatus.values()) {
                if(status.getValue() == val) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }
    @SuppressWarnings("WeakerAccess")
    @SerializedName("CSN")
    private String _csn;
    @SerializedName("VisitType")
    private VisitType _visitType = new VisitType();
    @SerializedName("SurgeryTimeOfDay")
    private String _surgeryTimeOfDay;
    @SerializedName("IsSurgery")
    private boolean _surgery;
    @SerializedName("IsTelemedicine")
    private boolean _telemedicine;
    @SerializedName("IsTimeTBD")
    private boolean _timeTbd;
    @SerializedName("IsOnDemand")
    private boolean _onDemandVideoVisit;
    @SerializedName("AreAdditionalStepsRequired")
    private boolean _additionalStepsRequired;
    @SerializedName("ShowOnlyArrivalTime")
    private boolean _showOnlyArrivalTime;
    @SerializedName("DateTime")
    private Date _date;
    // Parsed form of _arrivalDateIso, filled lazily by getArrivalDate or directly by
    // setArrivalDate.
    private Date arrivalDate;
    @SerializedName("ArrivalDateTime")
    private String _arrivalDateIso;
    @SerializedName("ECheckInStatus")
    private int _eCheckInStatus;
    @SuppressWarnings("unused")
    @SerializedName("BarcodeKey")
    private String _barcodeKey;
    @SerializedName("EVisit")
    private EVisit _eVisit;
    @SerializedName("PrimaryProvider")
    private Provider _primaryProvider;

    @SerializedName("Providers")
    private final ArrayList<Provider> _providers = new ArrayList<>(1);
    @SuppressWarnings("WeakerAccess")
    @SerializedName("PrimaryDepartment")
    private AppointmentDepartment _department = new AppointmentDepartment();
    // Shared time zone info taken at construction; getTimeZone uses it only when neither the
    // department nor the provider supplies a time zone id.
    private TimeZoneInfo timeZoneInfo = TaskUtilities.getDefaultTimeZone();
    @SuppressWarnings("unused")
    @SerializedName("orgInfo")
    private OrganizationInfo _orgInfo = new OrganizationInfo();

    @SerializedName("ComponentAppointments")
    private ArrayList<Appointment> _componentAppointments;

    // Holds the first result of getTimeZone and is never cleared, so a setTimeZoneInfo call made
    // after that first lookup does not change what getTimeZone returns.
    private TimeZone cachedTimeZone;

    // Values are read back in strict sequence, so any change to the order here must be mirrored in
    // writeToParcel.
    public Appointment(Parcel in) {
        _componentAppointments = new ArrayList<>();
        _csn = in.readString();
        _surgeryTimeOfDay = in.readString();

        // Flag order is positional: index 0 is surgery and index 5 is show-only-arrival-time.
        boolean[] booleans = new boolean[6];
        in.readBooleanArray(booleans);
        _surgery = booleans[0];
        _telemedicine = booleans[1];
        _timeTbd = booleans[2];
        _onDemandVideoVisit = booleans[3];
        _additionalStepsRequired = booleans[4];
        _showOnlyArrivalTime = booleans[5];

        long[] longs = new long[2];
        in.readLongArray(longs);
        // Only positive epoch milliseconds become Date objects, so the -1 written for a missing
        // date comes back as null.
        if (longs[0] > 0) {
            _date = new Date(longs[0]);
        }
        if (longs[1] > 0) {
            arrivalDate = new Date(longs[1]);
        }

        _arrivalDateIso = in.readString();
        _eCheckInStatus = in.readInt();
        _barcodeKey = in.readString();
        _eVisit = in.readParcelable(EVisit.class.getClassLoader());
        _primaryProvider = in.readParcelable(Provider.class.getClassLoader());
        // Visit type and department are read back into their fields
        _visitType = in.readParcelable(VisitType.class.getClassLoader());
        _department = in.readParcelable(AppointmentDepartment.class.getClassLoader());
        // Each component is rebuilt through CREATOR, which runs this same constructor recursively.
        in.readTypedList(_componentAppointments, Appointment.CREATOR);
    }

    // Ensures the visit type, department and component list are non-null before any JSON fields
    // are applied.
    public Appointment() {
        _visitType = new VisitType();
        _department = new AppointmentDepartment();
        _componentAppointments = new ArrayList<>();
    }

    public void setTimeZoneInfo(TimeZoneInfo _timeZoneInfo) {
        this.timeZoneInfo = _timeZoneInfo;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_csn);
        out.writeString(_surgeryTimeOfDay);
        out.writeBooleanArray(new boolean[]{
                _surgery,
                _telemedicine,
                _timeTbd,
                _onDemandVideoVisit,
                _additionalStepsRequired,
                _showOnlyArrivalTime
        });
        // A missing date is encoded as -1. getArrivalDate is called instead of reading the field,
        // so an arrival ISO string that has not been parsed yet is converted before writing.
        out.writeLongArray(new long[]{
                _date == null ? -1 : _date.getTime(),
                getArrivalDate() == null ? -1 : getArrivalDate().getTime(),
        });
        out.writeString(_arrivalDateIso);
        out.writeInt(_eCheckInStatus);
        out.writeString(_barcodeKey);
        out.writeParcelable(_eVisit, flags);
        out.writeParcelable(_primaryProvider, flags);
        out.writeParcelable(_visitType, flags);
        out.writeParcelable(_department, flags);
        out.writeTypedList(_componentAppointments);
    }

    public void setArrivalDate(Date arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    // Parses _arrivalDateIso through the MyChartRef component API the first time it is needed and
    // stores the result. If the string is blank or the API is not registered, null is returned and
    // parsing is tried again on the next call.
    public Date getArrivalDate() {
        IMyChartRefComponentAPI refAPI;
        if (arrivalDate == null && !StringUtils.isNullOrWhiteSpace(_arrivalDateIso)) {
            refAPI = ComponentAPIProvider.getComponentAPIProvider().get(
                    ComponentAPIKey.MyChartRef,
                    IMyChartRefComponentAPI.class);
            if (refAPI != null) {
                setArrivalDate(refAPI.getDateFromServerDateFormat(_arrivalDateIso));
            }
        }
        return arrivalDate;
    }

    @SuppressWarnings("WeakerAccess")
    public ArrayList getComponentAppointments() {
        return _componentAppointments;
    }

    public int getComponentCount() {
        return _componentAppointments.size();
    }

    public String getCsn() {
        return _csn;
    }

    /**
     * Finds the component appointment CSN that applies to the associated item.
     * If there are no components, this appointment's CSN will be returned.
     * Otherwise, this will return the CSN of the earliest component that is not started or in progress,
     * or null if there is none.
     *
     * @return The CSN.
     */
    public String getActiveCsn() {
        // A stand-alone appointment always answers with its own CSN, whatever its check-in status.
        if (getComponentCount() == 0) {
            return this.getCsn();
        } else {
            ArrayList<Appointment> sortedComponents = getSortedComponentAppointments();
            // Components are visited earliest first. For example, with 9:00 COMPLETED, 10:00
            // NOT_STARTED and 11:00 IN_PROGRESS, the 10:00 CSN is returned.
            for (Appointment component : sortedComponents) {
                switch (component.getCheckInStatus()) {
                    case IN_PROGRESS:
                    case NOT_STARTED:
                        return component.getCsn();
                    default: // If it has any status except NOT_STARTED or IN_PROGRESS, continue
                }
            }
            return null;
        }
    }

    public Date getDate() {
        return _date;
    }

    // Without components the raw code is mapped directly; with components, this appointment's own
    // code is ignored and the component statuses are aggregated.
    public CheckInStatus getCheckInStatus() {
        if (getComponentCount() == 0) {
            return CheckInStatus.valueOf(_eCheckInStatus);
        } else {
            ArrayList<CheckInStatus> activeStatusList = getActiveComponentStatuses();
            // Every component was NOT_OFFERED, NOT_NEEDED or UNKNOWN, so nothing is actionable
            // yet.
            if (activeStatusList.size() == 0) {
                return CheckInStatus.NOT_YET_AVAILABLE;
            }
            boolean completed = true;
            boolean inProgress = false;
            boolean notStarted = false;
            // COMPLETED wins only if every active status is COMPLETED; otherwise any IN_PROGRESS
            // outranks NOT_STARTED. [COMPLETED, NOT_STARTED, IN_PROGRESS] gives IN_PROGRESS, and
            // [COMPLETED, NOT_YET_AVAILABLE] gives NOT_STARTED.
            for (CheckInStatus status : activeStatusList) {
                switch (status) {
                    case NOT_YET_AVAILABLE:
                    case NOT_STARTED:
                        notStarted = true;
                        completed = false;
                        break;
                    case COMPLETED:
                        break;
                    // Falls through so that completed is also cleared.
                    case IN_PROGRESS:
                        inProgress = true;
                    case NOT_NEEDED:
                    case NOT_OFFERED:
                    case UNKNOWN:
                    default:
                        completed = false;
                }
            }
            if (completed) {
                return CheckInStatus.COMPLETED;
            } else if (inProgress) {
                return CheckInStatus.IN_PROGRESS;
            } else if (notStarted) {
                return CheckInStatus.NOT_STARTED;
            } else {
                return CheckInStatus.UNKNOWN;
            }
        }
    }

    public EVisit getEVisit() {
        return _eVisit;
    }

    /**
     * Gets the appointment's parent org time zone.
     * Defaults to TimeZone.getDefault() if both appointment's provider and department addresses' time zones are not populated
     *
     * @return The TimeZone.
     */
    public TimeZone getTimeZone() {
        // Resolved once and cached: the department zone id first, then the primary provider's
        // address zone id, then the shared TimeZoneInfo, then the device default.
        if (cachedTimeZone == null) {
            if (!StringUtils.isNullOrWhiteSpace(_department.getTimeZoneId())) {
                // Try to get timezone from the department
                cachedTimeZone = TimeZone.getTimeZone(_department.getTimeZoneId());
            } else if (getPrimaryProvider() != null &&
                    getPrimaryProvider().getDepartment() != null &&
                    !StringUtils.isNullOrWhiteSpace(getPrimaryProvider().getDepartment().getTimeZoneId())) {
                // Try to get time zone from provider
                cachedTimeZone = TimeZone.getTimeZone(getPrimaryProvider().getDepartment().getTimeZoneId());
            } else if (timeZoneInfo.getTimeZone() != null) {
                cachedTimeZone = timeZoneInfo.getTimeZone();
            } else {
                cachedTimeZone = TimeZone.getDefault();
            }
        }
        return cachedTimeZone;
    }

    /**
     * Returns the department name for this Appointment, or an empty string if there is no department or its name is null.
     *
     * @return The department name, or empty string if the department name is null.
     */
    public String getDepartmentName() {
        return (_department != null && _department.getName() != null) ? _department.getName() : "";
    }

    public OrganizationInfo getOrgInfo() {
        return _orgInfo;
    }

    public Provider getPrimaryProvider() {
        return _primaryProvider;
    }

    // Prefers the first entry of the Providers list; otherwise it delegates to the first
    // component, which may in turn look into its own components.
    public Provider getProvider() {
        if (_providers != null && _providers.size() > 0) {
            return _providers.get(0);
        } else if (this.getComponentCount() > 0 && _componentAppointments.get(0) != null) {
            return _componentAppointments.get(0).getProvider();
        } else {
            return null;
        }
    }

    public TimeZone getTimeZoneInfo() {
        return timeZoneInfo.getTimeZone();
    }

    /**
     * Returns the visitType name for this Appointment, which is either "_visitType.getName()" or the name of a newly created VisitType
     * if "_visitType" or its name is null.
     *
     * @return The visit type name.
     */
    public String getVisitTypeName() {
        // The fallback also assigns a fresh VisitType to _visitType, so later calls see that new
        // object.
        return (_visitType != null && _visitType.getName() != null) ? _visitType.getName() : (_visitType = new VisitType()).getName();
    }

    public boolean hasEVisit() {
        return this._eVisit != null;
    }

    public boolean isOnDemandVideoVisit() {
        return _onDemandVideoVisit;
    }

    /**
     * When true, only the "Arrival time" will be displayed, and the appointment date will be hidden.
     *
     * @return true if only the arrival time should be shown, false if the full arrival date & time should be shown.
     */
    public boolean showsOnlyArrivalTime() {
        // The flag alone is not enough; an arrival date must also exist, and checking for it may
        // trigger the lazy parse in getArrivalDate.
        return _showOnlyArrivalTime && getArrivalDate() != null;
    }

    public boolean isSurgery() {
        return _surgery;
    }

    public boolean isTelemedicine() {
        return _telemedicine;
    }

    public boolean isTimeTbd() {
        return _timeTbd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean matches(TaskIdentifiable compTask) {
        return false;
    }

    // Keeps only the four actionable statuses, so NOT_OFFERED, NOT_NEEDED and UNKNOWN components
    // have no effect on the aggregate status.
    private ArrayList<CheckInStatus> getActiveComponentStatuses() {
        ArrayList<CheckInStatus> list = new ArrayList<>();
        for (Appointment component : _componentAppointments) {
            CheckInStatus status = component.getCheckInStatus();
            switch (status) {
                case NOT_YET_AVAILABLE:
                case NOT_STARTED:
                case IN_PROGRESS:
                case COMPLETED:
                    list.add(component.getCheckInStatus());
                    break;
                case NOT_OFFERED:
                case NOT_NEEDED:
                case UNKNOWN:
                    continue;
            }
        }
        return list;
    }

    // Android uses this creator to rebuild instances from a Parcel; readTypedList also relies on
    // it for component lists.
    public static final Parcelable.Creator<Appointment> CREATOR
            = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    // Copies the components into a new list so that sorting leaves _componentAppointments in the
    // order it was received, then orders the copy by ascending getDate.
    private ArrayList getSortedComponentAppointments() {
        ArrayList<Appointment> sortedComponents = new ArrayList<>();
        for (Appointment app : _componentAppointments) {
            sortedComponents.add(app);
        }
        Collections.sort(sortedComponents, new Comparator<Appointment>() {
            public int compareByDate(Appointment appt1, Appointment appt2) {
                return appt1.getDate().compareTo(appt2.getDate());
            }

            @Override
            public int compare(Appointment appt1, Appointment appt2) {
                return compareByDate(appt1, appt2);
            }
        });
        return sortedComponents;
    }
}
