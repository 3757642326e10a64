/*
 * Shows the arrival check-in prompt for one appointment and acts on the user's answer. bindContent
 * checks the CheckInData stored in the arguments, closes the activity if required fields are
 * missing, then picks self or proxy wording and wires three buttons. Confirming sends a
 * CheckInAppointment request through checkIn, and CheckInCallback then either replaces this screen
 * with CheckInResultFragment or ends the activity. The "don't ask" button notifies the
 * coordinator's workflow listener and adds the CSN through addToBlacklist. The third button either
 * schedules a reminder or reports cancellation. Both of these then finish the activity.
 */
package epic.mychart.android.library.location.arrival;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.appointments.Services.ServiceResponseListener;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.XmlRequestBuilder;

import java.io.IOException;

public class ArrivalCheckInFragment extends ArrivalInfoFragment
{
    /**
     * The arguments carry the UserContext under "userContext" (from createArguments) plus the
     * CheckInData under "checkInData", which getCheckInData reads back.
     */
    public static ArrivalCheckInFragment newInstance(UserContext userContext, CheckInData checkInData) {
        ArrivalCheckInFragment result = new ArrivalCheckInFragment();
        Bundle arguments = createArguments(userContext);
        arguments.putParcelable("checkInData", checkInData);
        result.setArguments(arguments);
        return result;
    }

    @Override
    void bindContent() {
        CheckInData data = getCheckInData();
        // Without data, a CSN, an appointment time or a patient there is nothing to show or send,
        // so the hosting activity is closed instead of drawing a partial prompt; the activity may
        // already be gone, hence the null check.
        if (data == null || StringUtils.isNullOrWhiteSpace(data.getCsn()) || data.getAppointmentTime() == null || data.getPatient() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }

            return;
        }

        // The "don't ask" button appears only when an appointment exists and allows opting out;
        // canRemindLater switches the dismiss button between "remind me later" and a plain "no".
        boolean hasEnabled = data.getAppointment() != null && data.getAppointment().canOptOut();
        boolean remindLater = data.canRemindLater();

        String title = getString(R.string.wp_appointment_arrival_notification_title);
        String time = DateFormatter.format(getContext(), data.getAppointmentTime(), DateFormatter.DateFormatStyle.TIME);
        String description;
        String yesMessage;

        String selfAccountId = SessionUtil.getCurrentUser().getIdentifier();
        String otherAccountId = data.getPatient().getAccountId();
        String proxyName = data.getPatient().getNickname();

        // Proxy wording is used only when the signed-in account id differs from the patient's
        // account id and the patient is not flagged as self; matching ids or isSelf give
        // first-person text.
        if (!selfAccountId.equals(otherAccountId) && !data.getPatient().isSelf()) {
            // A blank formatted time selects the string variants that omit the time.
            description = !StringUtils.isNullOrWhiteSpace(time) ? getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_other, proxyName, time) :
                    getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_other_no_time, proxyName);
            yesMessage = getString(R.string.wp_appointment_arrival_alert_subject_yes, proxyName);
        }
        else {
            description = !StringUtils.isNullOrWhiteSpace(time) ? getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long, time) : getString(R.string.wp_appointment_arrival_correct_time_dwell_message_long_no_time);
            yesMessage = getString(R.string.wp_appointment_arrival_alert_yes);
        }

        String noMessage = remindLater ? getString(R.string.wp_appointment_arrival_remind_me_later_button) : getString(R.string.wp_appointment_arrival_alert_no);
        String neutralMessage = hasEnabled ? getString(R.string.wp_appointment_arrival_dont_ask_button) : null;

        // setContent takes (imageText, title, description, positive, negative, neutral), so the
        // opt-out text lands on the negative button and the no/remind-later text on the neutral
        // one, and no image text is shown. setButtonListeners uses the same order: confirm on
        // positive, cancelCheckIn on negative, the alert choice on neutral.
        setContent(null, title, description, yesMessage, neutralMessage, noMessage);
        setImageViewResource(R.drawable.calendar_with_shadow);
        setOverlayImageResource(R.drawable.locationpin_with_shadow);
        setButtonListeners(view -> onConfirmClicked(view), view -> onCancelClicked(view), view -> onAlertClicked(remindLater, view));
    }

    /**
     * The announcement to provide to screen readers when the user lands on this page.
     *
     * @return The announcement resource or -1 for no announcement.
     */
    @Override
    public int getAnnouncementResId() {
        return R.string.wp_appointment_arrival_checkin_announcement;
    }

    /**
     * Returns null and asks the component host to close this fragment by id when there are no
     * arguments; otherwise returns the parcelable stored by newInstance.
     */
    final CheckInData getCheckInData() {
        if (getArguments() == null) {
            componentHost.closeComponentFragment(getId());
            return null;
        }

        return getArguments().getParcelable("checkInData");
    }

    private void onConfirmClicked(View view) {
        startCheckIn();
    }

    private void onCancelClicked(View view) {
        cancelCheckIn();
    }

    private void onAlertClicked(boolean remindLater, View view) {
        handleAlertChoice(remindLater);
    }

    /**
     * Handles the neutral button. With remindLater the monitoring manager schedules a reminder for
     * this appointment and the workflow listener hears nothing; otherwise the listener, if any, is
     * told the workflow was cancelled. Either way the activity finishes and the CSN is not added
     * to the blacklist.
     */
    private void handleAlertChoice(boolean remindLater) {
        AppointmentArrivalCoordinator.CheckInWorkflowListener listener = AppointmentArrivalCoordinator.getCheckInListener();
        if (remindLater) {
            AppointmentArrivalMonitoringManager.remindLater(getContext(), getCheckInData().getAppointment());
        }
        else {
            if (listener != null) {
                listener.didCancelCheckInWorkflow();
            }
        }

        finishActivity();
    }

    private void startCheckIn() {
        // Arrivals not marked manual first let the monitoring manager prepare for check-in.
        if (!getCheckInData().isManualArrival()) {
            AppointmentArrivalMonitoringManager.prepareForCheckIn(getContext());
        }

        // CheckInCallback dismisses this indicator on the response path and on the error path.
        LoadingDialog.showLoadingIndicator(this);

        FragmentActivity activity = getActivity();
        // The activity is captured now so the callback can still send local broadcasts through it
        // when the reply arrives.
        checkIn(getCheckInData(), new CheckInCallback(ArrivalCheckInFragment.this, activity));
    }

    /**
     * Handles the negative ("don't ask") button. The listener is told of the cancellation and the
     * CSN goes to AppointmentArrivalCoordinator.addToBlacklist before the activity closes.
     */
    private void cancelCheckIn() {
        AppointmentArrivalCoordinator.CheckInWorkflowListener listener = AppointmentArrivalCoordinator.getCheckInListener();
        if (listener != null) {
            listener.didCancelCheckInWorkflow();
        }

        AppointmentArrivalCoordinator.addToBlacklist(getContext(), getCheckInData().getCsn());
        finishActivity();
    }

    /**
     * Swaps this prompt for the result screen with REPLACEMENT navigation. The same user context
     * and check-in data are passed on, along with the parsed response.
     */
    void navigateToResult(CheckInAppointmentResponse response) {
        CheckInResultFragment fragment = CheckInResultFragment.newInstance(getUserContext(), getCheckInData(), response);
        componentHost.launchComponentFragment(fragment, NavigationType.REPLACEMENT);
    }

    final void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Static, so it needs no fragment instance. The listener is wrapped in CheckInResultAdapter to
     * fit ServiceRequest's ResultCallback2<String>, and the request uses the application context
     * and the MyChart 2017 service type. An IOException while building the XML goes to
     * callback.onError and no request is sent. A null callback drops that error and any later
     * result.
     */
    public static void checkIn(CheckInData data, final ServiceResponseListener callback) {
        ResultCallback2<String> internalResultCallback = new CheckInResultAdapter(callback);

        ServiceRequest serviceRequest = new ServiceRequest<>(MyChartManager.applicationContext, internalResultCallback);
        serviceRequest.setServiceType(ServiceRequest.ServiceType.MyChart_2017_Service);
        try {
            String requestXml = buildRequestBody(data);
            serviceRequest.send("Visits/CheckInAppointment", requestXml);
        }
        catch (IOException e) {
            if (callback != null) {
                Log.d("Geofence Test", "IO Exception");
                callback.onError(new ErrorResult(e));
            }
        }
    }

    /**
     * Builds a CheckInAppointmentRequest element holding the CSN (empty string when null), the
     * patient index and a SelfArrivalMechanism code.
     */
    private static String buildRequestBody(CheckInData data) throws IOException {
        XmlRequestBuilder builder = new XmlRequestBuilder(ServiceRequest.ServiceType.MyChart_2017_Service);
        builder.startDocument();

        builder.startTag("CheckInAppointmentRequest");
        builder.addElement("CSN", data.getCsn() == null ? "" : data.getCsn());
        builder.addElement("PatientIndex", String.valueOf(data.getPatient().getPatientIndex()));
        // Manual wins over notification: manual gives "3", notification-only gives "2", neither
        // gives "1"; e.g. isManualArrival true with isNotificationArrival true still yields "3".
        builder.addElement("SelfArrivalMechanism", data.isManualArrival() ? "3" : data.isNotificationArrival() ? "2" : "1");
        builder.endTag("CheckInAppointmentRequest");
        builder.endDocument();
        return builder.toString();
    }
}
