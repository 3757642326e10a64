package epic.mychart.android.library.appointments.Services;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Models.SchedulingMode;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;

/**
 * The appointment web services: the appointment list of a patient on the account, one
 * appointment's details and the pre-visit guide. The list answer also says how the organization
 * lets the patient schedule; the last one read is kept for the scheduling checks.
 */
public final class AppointmentServiceClient {

    /** How an appointment can be cancelled from its detail. */
    public enum CancelType {
        CANCEL,
        CANCEL_REQUEST,
        CANCEL_RESCHEDULE
    }

    /** The patient's answer to the service request prompt. */
    public enum Result {
        ACCEPTED,
        DECLINED
    }

    public interface AppointmentsListener {
        void onAppointmentsLoaded(List<Appointment> appointments);

        void onError(ErrorResult error);
    }

    public interface AppointmentLoadListener {
        void onAppointmentLoaded(Appointment appointment);

        void onAppointmentLoadFailed(ErrorResult error);
    }

    public interface RespondToOfferListener {
        void onResponse(RespondToOfferResponse response);

        void onError(ErrorResult error);
    }

    public interface VisitGuideCallback {
        void onVisitGuideResponse(GetVisitGuideResponse response);

        void onFailure(ErrorResult error);
    }

    private static volatile SchedulingMode sSchedulingMode = SchedulingMode.NONE;

    private AppointmentServiceClient() {
    }

    /**
     * @return How the organization lets the patient schedule, as the last appointment list said.
     */
    public static SchedulingMode getSchedulingMode() {
        return sSchedulingMode;
    }

    public static boolean isWebSchedulingAvailable() {
        return sSchedulingMode == SchedulingMode.WEB;
    }

    /**
     * Loads the appointments of the patient at linkIndex on the signed-in account, by date.
     */
    public static void fetchAppointments(int linkIndex, final AppointmentsListener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(getContext(), new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                ServerListResult<Appointment> list = parseAppointments(result);
                if (list == null) {
                    listener.onError(new ErrorResult(new IllegalStateException("unreadable appointment list")));
                    return;
                }
                sSchedulingMode = schedulingMode(list.getExtras().get("SchedulingMode"));
                listener.onAppointmentsLoaded(list.getList());
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onError(error);
            }
        });
        request.send("appointments", "<GetAppointmentsRequest>"
                + ResponseParser.createElement("PatientIndex", String.valueOf(linkIndex)) + "</GetAppointmentsRequest>");
    }

    /**
     * Loads one appointment by its contact serial number; an unknown one arrives without an ID.
     */
    public static void loadAppointment(String csn, final AppointmentLoadListener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(getContext(), new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                Appointment appointment = ResponseParser.parse(result, "Appointment", Appointment.class);
                if (appointment == null) {
                    listener.onAppointmentLoadFailed(new ErrorResult(new IllegalStateException("unreadable appointment")));
                } else {
                    listener.onAppointmentLoaded(appointment);
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onAppointmentLoadFailed(error);
            }
        });
        request.send("appointmentDetails", "<GetAppointmentDetailsRequest>"
                + ResponseParser.createElement("Csn", csn) + "</GetAppointmentDetailsRequest>");
    }

    /**
     * Loads a past visit with its visit summary by the visit's id; an unknown one arrives without
     * an ID.
     */
    public static void loadPastAppointment(String id, boolean isEncounterBased, final AppointmentLoadListener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(getContext(), new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                PastAppointment appointment = ResponseParser.parse(result, "PastAppointment", PastAppointment.class);
                if (appointment == null || appointment.getId() == null) {
                    listener.onAppointmentLoadFailed(new ErrorResult(new IllegalStateException("unreadable past appointment")));
                } else {
                    listener.onAppointmentLoaded(appointment);
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onAppointmentLoadFailed(error);
            }
        });
        request.send("pastAppointment", "<GetPastAppointmentRequest>" + ResponseParser.createElement("ID", id)
                + ResponseParser.createElement("IsEncounterBased", String.valueOf(isEncounterBased)) + "</GetPastAppointmentRequest>");
    }

    /**
     * Accepts or declines the offer made on the wait-list entry.
     */
    public static void respondToOffer(WaitListEntry entry, boolean accept, final RespondToOfferListener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(getContext(), new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                RespondToOfferResponse response = ResponseParser.parse(result, "RespondToOfferResponse", RespondToOfferResponse.class);
                if (response == null) {
                    listener.onError(new ErrorResult(new IllegalStateException("unreadable offer response")));
                } else {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onError(error);
            }
        });
        request.send("respondToOffer", "<RespondToOfferRequest>" + ResponseParser.createElement("WaitListEntryID", entry.getId())
                + ResponseParser.createElement("Accept", String.valueOf(accept)) + "</RespondToOfferRequest>");
    }

    /**
     * Asks for the pre-visit guide; while the server still builds it the answer is INPROGRESS and
     * the caller asks again.
     */
    public static void getVisitGuide(final VisitGuideCallback callback) {
        ServiceRequest<String> request = new ServiceRequest<>(getContext(), new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                GetVisitGuideResponse response = ResponseParser.parse(result, "GetVisitGuideResponse", GetVisitGuideResponse.class);
                if (response == null) {
                    callback.onFailure(new ErrorResult(new IllegalStateException("unreadable visit guide")));
                } else {
                    callback.onVisitGuideResponse(response);
                }
            }

            @Override
            public void onError(ErrorResult error) {
                callback.onFailure(error);
            }
        });
        request.send("visitGuide", "<GetVisitGuideRequest/>");
    }

    private static ServerListResult<Appointment> parseAppointments(String xml) {
        try {
            XmlPullParser parser = ResponseParser.createParser(xml);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT
                    && !(eventType == XmlPullParser.START_TAG && ResponseParser.getTagName(parser).equalsIgnoreCase("AppointmentsResponse"))) {
                eventType = parser.next();
            }
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return null;
            }
            return ResponseParser.parseList(parser, "Appointment", "AppointmentsResponse", Appointment.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static SchedulingMode schedulingMode(String value) {
        for (SchedulingMode mode : SchedulingMode.values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return SchedulingMode.NONE;
    }

    private static Context getContext() {
        return MyChartManager.applicationContext;
    }
}
