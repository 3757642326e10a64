/*
 * Compares two appointments by their DateTime values. Appointment2 uses it to sort component
 * appointments before picking the active one.
 */
package com.brivitra.patientengagement.todo.models;

import java.util.Comparator;

/**
 * Orders appointments by ascending date and time.
 */
class AppointmentDateComparator implements Comparator<Appointment2> {

    final Appointment2 appointment;

    AppointmentDateComparator(Appointment2 appointment) {
        this.appointment = appointment;
    }

    @Override
    public int compare(Appointment2 lhs, Appointment2 rhs) {
        return lhs.getDateTime().compareTo(rhs.getDateTime());
    }
}
