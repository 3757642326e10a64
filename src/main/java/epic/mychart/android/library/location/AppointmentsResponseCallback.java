package epic.mychart.android.library.location;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.customobjects.ErrorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects one patient's appointments for an arrival monitoring update; the last of the patients
 * to answer picks the appointment to monitor, or ends the update as failed when any request failed.
 */
class AppointmentsResponseCallback implements AppointmentServiceClient.AppointmentsListener {
    final Map<Integer, ArrayList<Appointment>> appointmentMap;
    final int linkIndex;
    final AtomicInteger responseCount;
    final AtomicBoolean responseError;
    final Context context;

    AppointmentsResponseCallback(Map<Integer, ArrayList<Appointment>> appointmentMap, int linkIndex, AtomicInteger responseCount,
                                 AtomicBoolean responseError, Context context) {
        this.appointmentMap = appointmentMap;
        this.linkIndex = linkIndex;
        this.responseCount = responseCount;
        this.responseError = responseError;
        this.context = context;
    }

    @Override
    public void onAppointmentsLoaded(List<Appointment> appointments) {
        appointmentMap.get(linkIndex).addAll(appointments);
        onResponse();
    }

    @Override
    public void onError(ErrorResult error) {
        responseError.set(true);
        onResponse();
    }

    private void onResponse() {
        if (responseCount.incrementAndGet() < appointmentMap.size()) {
            return;
        }
        if (responseError.get()) {
            AppointmentArrivalCoordinator.handleFailedSetup(context);
        } else {
            AppointmentArrivalCoordinator.findArrivalAppointment(context, appointmentMap);
        }
    }
}
