package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

/**
 * Kind of a timeline event; it decides which details screen the event opens. Parcels store the
 * constant name.
 */
public enum AppointmentType {
    APPOINTMENT,
    HOV_APPOINTMENT,
    SURGERY,
    NURSING_TASK,
    MEDICATION_ADMINISTRATION,
    USER_EVENT
}
