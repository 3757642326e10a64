package epic.mychart.android.library.location.models;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.FeatureAccess;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.Date;

/**
 * An appointment as arrival monitoring knows it: where (the department's geofence) and when (the
 * arrival window) the patient is expected, and whose visit it is. It is kept as JSON between runs.
 */
public class ArrivalAppointment implements IWPAppointment {

    /**
     * The radius, in metres, of an appointment's geofence around its department.
     */
    public static final float GEOFENCE_RADIUS_METERS = 150f;

    protected String mCsn;
    protected String mOrganizationId;
    protected String mAccountId;
    protected int mLinkIndex;
    protected long mStartTime;
    protected long mArrivalWindowStartTime;
    protected long mFinishTime;
    protected double mLatitude;
    protected double mLongitude;
    protected boolean mHasCoordinates;
    protected WPAppointmentSelfArrivalMechanism mSelfArrivalMechanism = WPAppointmentSelfArrivalMechanism.GEOFENCE;
    protected String mBeaconUuid;
    protected String mBeaconMajor;
    protected String mBeaconMinor;
    protected String mLocationName;
    protected String mAddress;
    protected String mCity;

    protected ArrivalAppointment() {
    }

    /**
     * @param message The appointment's message, as made by {@link #toMessage()}.
     */
    public ArrivalAppointment(String message) {
        ArrivalAppointment appointment = new Gson().fromJson(message, ArrivalAppointment.class);
        mCsn = appointment.mCsn;
        mOrganizationId = appointment.mOrganizationId;
        mAccountId = appointment.mAccountId;
        mLinkIndex = appointment.mLinkIndex;
        mStartTime = appointment.mStartTime;
        mArrivalWindowStartTime = appointment.mArrivalWindowStartTime;
        mFinishTime = appointment.mFinishTime;
        mLatitude = appointment.mLatitude;
        mLongitude = appointment.mLongitude;
        mHasCoordinates = appointment.mHasCoordinates;
        mSelfArrivalMechanism = appointment.mSelfArrivalMechanism;
        mBeaconUuid = appointment.mBeaconUuid;
        mBeaconMajor = appointment.mBeaconMajor;
        mBeaconMinor = appointment.mBeaconMinor;
        mLocationName = appointment.mLocationName;
        mAddress = appointment.mAddress;
        mCity = appointment.mCity;
    }

    /**
     * @param linkIndex The position, in the account's person list, of the patient the visit is for.
     */
    public ArrivalAppointment(Appointment appointment, int linkIndex) {
        mCsn = appointment.getCsn();
        mOrganizationId = appointment.getOrganizationId();
        mAccountId = SessionUtil.getCurrentUser() == null ? null : SessionUtil.getCurrentUser().getIdentifier();
        mLinkIndex = linkIndex;
        Date start = appointment.getStartDate();
        Date windowStart = appointment.getArrivalWindowStartTime();
        mStartTime = start == null ? 0 : start.getTime();
        mArrivalWindowStartTime = windowStart == null ? 0 : windowStart.getTime();
        if (start != null) {
            int minutes = Math.max(appointment.getDurationMinutes(), 0);
            mFinishTime = mStartTime + minutes * 60 * 1000L;
        }
        mLocationName = appointment.getLocation();
        mAddress = appointment.getDepartment() == null ? null : appointment.getDepartment().getAddress();
        mCity = appointment.getCity();
        mSelfArrivalMechanism = appointment.getSelfArrivalMechanism();
        mBeaconUuid = appointment.getBeaconUuid();
        mBeaconMajor = appointment.getBeaconMajor();
        mBeaconMinor = appointment.getBeaconMinor();
        LatLng coordinates = appointment.getCoordinates();
        if (coordinates != null) {
            mLatitude = coordinates.latitude;
            mLongitude = coordinates.longitude;
            mHasCoordinates = true;
        }
    }

    /**
     * @return The contact serial number that identifies the appointment.
     */
    public String getCsn() {
        return mCsn;
    }

    public String getOrganizationId() {
        return mOrganizationId;
    }

    /**
     * @return The id of the signed-in account that monitors the appointment.
     */
    public String getAccountId() {
        return mAccountId;
    }

    /**
     * @return The patient the visit is for, or null when that person is no longer on the account.
     */
    public PatientAccess getPatient() {
        return SessionUtil.getAccess(mLinkIndex);
    }

    /**
     * @return The time shown for the visit: its start.
     */
    public Date getDisplayTime() {
        return getStartDate();
    }

    public WPAppointmentSelfArrivalMechanism getSelfArrivalMechanism() {
        return mSelfArrivalMechanism;
    }

    public boolean hasCoordinates() {
        return mHasCoordinates;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * @return Whether the location lies inside the appointment's geofence; false without a
     * location or coordinates.
     */
    public boolean isWithinRegion(Location location) {
        if (location == null || !mHasCoordinates) {
            return false;
        }
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), mLatitude, mLongitude, distance);
        return distance[0] <= GEOFENCE_RADIUS_METERS;
    }

    /**
     * @return Whether now lies between the opening of the arrival window (an hour before the visit
     * when the organisation sets none) and the end of the visit.
     */
    public boolean isArrivalWindowOpen() {
        if (mStartTime == 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        long opens = mArrivalWindowStartTime != 0 ? mArrivalWindowStartTime : mStartTime - FeatureAccess.getArrivalWindowMinutes() * 60 * 1000L;
        long closes = mFinishTime > 0 ? mFinishTime : mStartTime;
        return now >= opens && now <= closes;
    }

    /**
     * @return When the visit ends, in milliseconds since the epoch; monitoring for it stops then.
     */
    public long getFinishTime() {
        return mFinishTime;
    }

    /**
     * @return When the arrival window opens, or null when the organisation sets no window.
     */
    public Date getArrivalWindowStartTime() {
        return mArrivalWindowStartTime == 0 ? null : new Date(mArrivalWindowStartTime);
    }

    public Date getAppointmentStartTime() {
        return getStartDate();
    }

    public Date getStartDate() {
        return mStartTime == 0 ? null : new Date(mStartTime);
    }

    /**
     * @return The name of the department the visit takes place in.
     */
    public String getLocationName() {
        return mLocationName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getBeaconUuid() {
        return mBeaconUuid;
    }

    public String getBeaconMajor() {
        return mBeaconMajor;
    }

    public String getBeaconMinor() {
        return mBeaconMinor;
    }

    /**
     * @return The id of the appointment's geofence: its CSN.
     */
    public String getGeofenceId() {
        return mCsn;
    }

    /**
     * @return The geofence around the appointment's department, entered or dwelt in until the
     * visit ends; null without coordinates or CSN.
     */
    public Geofence getGeofence() {
        if (!mHasCoordinates || mCsn == null) {
            return null;
        }
        long duration = Math.max(mFinishTime - System.currentTimeMillis(), 60 * 1000L);
        return new Geofence.Builder()
                .setRequestId(getGeofenceId())
                .setCircularRegion(mLatitude, mLongitude, GEOFENCE_RADIUS_METERS)
                .setExpirationDuration(duration)
                .setLoiteringDelay(30 * 1000)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
                .build();
    }

    /**
     * @return Whether the patient may ask not to be prompted again for this visit: only for an
     * arrival noticed by monitoring.
     */
    public boolean canOptOut() {
        return mSelfArrivalMechanism != WPAppointmentSelfArrivalMechanism.USER_INITIATED;
    }

    public boolean isNearLocation(Location location) {
        return isWithinRegion(location);
    }

    /**
     * @return Whether the patient may arrive now: the arrival window is open.
     */
    public boolean isArrivalAllowed() {
        return isArrivalWindowOpen();
    }

    /**
     * @return The appointment as the JSON text that the monitoring service, notifications and
     * broadcasts carry it in.
     */
    public String toMessage() {
        return new Gson().toJson(this);
    }

    public String toExtra() {
        return toMessage();
    }

    /**
     * @return The appointment carried by an extra made with {@link #toExtra()}.
     */
    public static MonitoredForArrivalAppointment fromExtra(String extra) {
        return extra == null ? null : new Gson().fromJson(extra, MonitoredForArrivalAppointment.class);
    }
}
