package epic.mychart.android.library.appointments.details;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.SchedulingMode;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.headers.viewmodels.GetReadyViewModel;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The view model of the appointment list: an upcoming and a past section loaded from the active
 * patient's appointments, and the events its rows send the list screen. It also holds what the
 * appointment detail presenter sends its screen about a check-in.
 */
public final class CheckInResult extends ViewModel implements FutureAppointmentViewModel.Listener,
        PastAppointmentViewModel.Listener, VisitGuideItemViewModel.Listener, Runnable {

    /**
     * The title and message of the alert the screen shows for a check-in answer.
     */
    public static class Info {
        public final String title;
        public final String message;

        public Info(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    /**
     * The answer to a wait-list offer sent from the appointment's details, and whether the patient
     * is told of its success.
     */
    public static class OfferResponseEvent {
        public final RespondToOfferResponse response;
        public final boolean notifyOnSuccess;

        public OfferResponseEvent(RespondToOfferResponse response, boolean notifyOnSuccess) {
            this.response = response;
            this.notifyOnSuccess = notifyOnSuccess;
        }
    }

    /**
     * A message the list shows after a check-in.
     */
    public static class PromptMessage {
        public final String title;
        public final String message;

        public PromptMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    /**
     * An appointment the patient opened, with the details loaded for it.
     */
    public static class AppointmentDetailRequest {
        public final Appointment appointment;
        public final Appointment details;

        public AppointmentDetailRequest(Appointment appointment, Appointment details) {
            this.appointment = appointment;
            this.details = details;
        }
    }

    public final List<SectionModel> sections = new ArrayList<>();
    public final SectionModel upcomingSection = new SectionModel(new GetReadyViewModel(R.string.wp_appointments_list_upcoming_header));
    public final ListItemSectionModel pastSection = new ListItemSectionModel(new GetReadyViewModel(R.string.wp_appointments_list_past_header));
    public boolean canSchedule;

    public final PEChangeObservable<Boolean> loadingState = new PEChangeObservable<>(false);
    public final PEEventObservable visitGuideLoadingEvent = new PEEventObservable();
    public final PEEventObservable alertPendingEvent = new PEEventObservable();
    public final PEEventObservable communityUpdateEvent = new PEEventObservable();
    public final PEEventInfoObservable<Boolean> bannerVisibleEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> organizationInfoEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<AppointmentDetailRequest> appointmentDetailEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> afterVisitSummaryEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> avsWebViewEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> cancelWithNoticeEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> cancelAppointmentEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> appointmentInfoEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> checkInEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> arrivalCheckInEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> removeWaitListEntryEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<WaitListEntry> waitListOfferEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<ErrorResult> errorEvent = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<PromptMessage> promptEvent = new PEEventInfoObservable<>();

    private boolean mLoaded;

    public CheckInResult() {
        sections.add(upcomingSection);
        sections.add(pastSection);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Loads the active patient's appointments: scheduled visits still to come in the upcoming
     * section (soonest first), every other visit in the past section (latest first).
     */
    public void load() {
        loadingState.setValue(true);
        AppointmentServiceClient.fetchAppointments(SessionUtil.getCurrentPatientIndex(), new AppointmentServiceClient.AppointmentsListener() {
            @Override
            public void onAppointmentsLoaded(List<Appointment> appointments) {
                mLoaded = true;
                Date now = new Date();
                List<AppointmentItemViewModel> upcoming = new ArrayList<>();
                List<AppointmentItemViewModel> past = new ArrayList<>();
                for (Appointment appointment : appointments) {
                    Date date = appointment.getDate();
                    if (appointment.getStatus() == Appointment.Status.Scheduled && (date == null || !date.before(now))) {
                        upcoming.add(new FutureAppointmentViewModel(appointment, CheckInResult.this));
                    } else {
                        past.add(0, new PastAppointmentViewModel(appointment, CheckInResult.this));
                    }
                }
                // The guide to the upcoming visits leads the upcoming section.
                if (!upcoming.isEmpty()) {
                    upcoming.add(0, new VisitGuideItemViewModel(CheckInResult.this));
                }
                // Open offers of an earlier time from the wait list head the section.
                for (Appointment appointment : appointments) {
                    addOffer(upcoming, appointment.getWaitListEntry());
                }
                SchedulingMode mode = AppointmentServiceClient.getSchedulingMode();
                canSchedule = mode == SchedulingMode.NATIVE || mode == SchedulingMode.WEB;
                upcomingSection.setItems(upcoming);
                pastSection.setItems(past);
                loadingState.setValue(false);
            }

            @Override
            public void onError(ErrorResult error) {
                loadingState.setValue(false);
                errorEvent.fire(error);
            }
        });
    }

    public void refresh() {
        load();
    }

    /**
     * Another organisation's data came in: the lists are loaded again.
     */
    public void refreshCommunityData() {
        load();
    }

    /**
     * The patient tapped the out-of-date banner: the screen offers to update the other
     * organisations' data.
     */
    @Override
    public void run() {
        communityUpdateEvent.fire();
    }

    /**
     * Adds a row for the entry's offer while it is open; its buttons put the answer to the patient.
     */
    private void addOffer(List<AppointmentItemViewModel> rows, final WaitListEntry entry) {
        Offer offer = entry == null ? null : entry.getOffer();
        if (offer == null || offer.getStatus() != Offer.Status.Active || offer.getOfferedAppointment() == null) {
            return;
        }
        StandAloneOfferViewModel row = new StandAloneOfferViewModel(offer.getOfferedAppointment());
        row.acceptEvent.bind(this, (model, offered) -> model.waitListOfferEvent.fire(entry));
        row.declineEvent.bind(this, (model, offered) -> model.removeWaitListEntryEvent.fire(entry));
        rows.add(0, row);
    }

    public void cancelWaitListEntry(WaitListEntry entry) {
        respondToOffer(entry, false);
    }

    public void acceptWaitListOffer(WaitListEntry entry) {
        respondToOffer(entry, true);
    }

    /**
     * Sends the patient's answer to the offer, then loads the lists again.
     */
    private void respondToOffer(WaitListEntry entry, boolean accept) {
        loadingState.setValue(true);
        AppointmentServiceClient.respondToOffer(entry, accept, new AppointmentServiceClient.RespondToOfferListener() {
            @Override
            public void onResponse(RespondToOfferResponse response) {
                load();
            }

            @Override
            public void onError(ErrorResult error) {
                loadingState.setValue(false);
                errorEvent.fire(error);
            }
        });
    }

    /**
     * Loads the visit's details, then asks the screen to open the visit with them.
     */
    @Override
    public void onAppointmentSelected(final Appointment appointment) {
        loadingState.setValue(true);
        AppointmentServiceClient.loadAppointment(appointment.getCsn(), new AppointmentServiceClient.AppointmentLoadListener() {
            @Override
            public void onAppointmentLoaded(Appointment details) {
                loadingState.setValue(false);
                appointmentDetailEvent.fire(new AppointmentDetailRequest(appointment, details));
            }

            @Override
            public void onAppointmentLoadFailed(ErrorResult error) {
                loadingState.setValue(false);
                errorEvent.fire(error);
            }
        });
    }

    @Override
    public void onVisitGuideSelected() {
        visitGuideLoadingEvent.fire();
    }

    @Override
    public void onOrganizationSelected(Appointment appointment) {
        organizationInfoEvent.fire(appointment);
    }

    @Override
    public void onAfterVisitSummarySelected(Appointment appointment) {
        afterVisitSummaryEvent.fire(appointment);
    }

}
