package com.brivitra.patientengagement.happeningsoon;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.EventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.ScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.SurgeryDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.TaskDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.UserEventDetailsResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Requests of the happening soon timeline: the encounter's schedule events and the details of one
 * event. Each request names the encounter by its CSN and universal identifier and goes to the
 * Interconnect URL of the encounter, then the patient, then the user, falling back to the global one.
 */
public class AppointmentWebServiceProvider {

    private static AppointmentWebServiceProvider instance;

    public static AppointmentWebServiceProvider getInstance() {
        if (instance == null) {
            instance = new AppointmentWebServiceProvider();
        }
        return instance;
    }

    public static AppointmentWebServiceProvider getWebService() {
        return getInstance();
    }

    /**
     * Events of the encounter between the two instants, sent as ISO times with the device's offset.
     */
    public IWebService<ScheduleResponse> getScheduleEvents(EncounterContext context, String encounterCsn, String encounterUci, Date startDate, Date endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        WebService<ScheduleResponse> service = create(context, encounterCsn, encounterUci, "{PatientIndex}/HappeningSoon/GetScheduleEvents", ScheduleResponse.class);
        service.addParameter("StartInstant", format.format(startDate));
        service.addParameter("EndInstant", format.format(endDate));
        return service;
    }

    public IWebService<EventDetailsResponse> getAppointmentDetails(EncounterContext context, String encounterCsn, String encounterUci, String eventId) {
        return createForEvent(context, encounterCsn, encounterUci, "{PatientIndex}/HappeningSoon/GetAppointmentDetails", eventId, EventDetailsResponse.class);
    }

    public IWebService<SurgeryDetailsResponse> getSurgeryDetails(EncounterContext context, String encounterCsn, String encounterUci, String eventId) {
        return createForEvent(context, encounterCsn, encounterUci, "{PatientIndex}/HappeningSoon/GetSurgeryDetails", eventId, SurgeryDetailsResponse.class);
    }

    public IWebService<UserEventDetailsResponse> getUserEventDetails(EncounterContext context, String encounterCsn, String encounterUci, String eventId) {
        return createForEvent(context, encounterCsn, encounterUci, "{PatientIndex}/HappeningSoon/GetUserEventDetails", eventId, UserEventDetailsResponse.class);
    }

    /**
     * Details of a nursing task of the schedule.
     */
    public IWebService<TaskDetailsResponse> getEventDetails(EncounterContext context, String encounterCsn, String encounterUci, String eventId) {
        return createForEvent(context, encounterCsn, encounterUci, "{PatientIndex}/HappeningSoon/GetEventDetails", eventId, TaskDetailsResponse.class);
    }

    private static <T> WebService<T> createForEvent(EncounterContext context, String encounterCsn, String encounterUci, String pattern, String eventId, Class<T> responseClass) {
        WebService<T> service = create(context, encounterCsn, encounterUci, pattern, responseClass);
        service.addParameter("EventID", eventId);
        return service;
    }

    private static <T> WebService<T> create(EncounterContext context, String encounterCsn, String encounterUci, String pattern, Class<T> responseClass) {
        WebService<T> service = WebService.createInterconnect(context, "_2019", pattern, responseClass);
        service.addParameter("NowEncounterCSN", encounterCsn);
        service.addParameter("NowEncounterUCI", encounterUci);
        return service;
    }
}
