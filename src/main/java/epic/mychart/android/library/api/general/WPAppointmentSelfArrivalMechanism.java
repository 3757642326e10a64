package epic.mychart.android.library.api.general;

/**
 * How the arrival at an appointment is noticed: by the device entering the department's geofence,
 * by the department's Bluetooth beacons, or by the patient saying so.
 */
public enum WPAppointmentSelfArrivalMechanism {
    GEOFENCE,
    BLUETOOTH_BEACONS,
    USER_INITIATED
}
