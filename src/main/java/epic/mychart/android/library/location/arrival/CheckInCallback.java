/*
 * Handles the server's reply to a check-in request started by ArrivalCheckInFragment. A parsed
 * reply with ERROR status adds the CSN to the blacklist, reports ERROR to the workflow listener,
 * shows an error dialog and broadcasts refresh intents, leaving the activity open. Any other
 * parsed status is mapped for the listener and the fragment moves to the result screen. A parse
 * failure or transport error reports ERROR, tells the monitoring manager, may show a toast, and
 * finishes the activity.
 */
package epic.mychart.android.library.location.arrival;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.appointments.Services.ServiceResponseListener;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.utilities.CookieStore;
import epic.mychart.android.library.utilities.XmlParserUtil;

import java.io.IOException;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

class CheckInCallback implements ServiceResponseListener
{
    CheckInCallback(ArrivalCheckInFragment parent, FragmentActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void onResponse(String individualResponse) {
        // The home feed is invalidated before the reply is parsed, so it is refreshed whatever the
        // outcome.
        IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageAPI != null) {
            homePageAPI.notifyFeedInvalidated(parent.getContext());
        }

        // Dismissed before parsing so that no branch below leaves the indicator showing.
        LoadingDialog.dismissLoadingIndicator(parent);
        try {
            CheckInAppointmentResponse response = new CheckInAppointmentResponse();
            response.parse(XmlParserUtil.createParser(individualResponse), "CheckInAppointmentResponse");

            if (response.getStatus() == CheckInAppointmentResponse.CheckInStatus.ERROR) {
                // Read-modify-write of the stored set under "wp_arrival_blacklist": the CSN is
                // added and the set written back; a CSN already present leaves it unchanged.
                Set<String> blacklistSet = CookieStore.getStringSet("wp_arrival_blacklist");
                blacklistSet.add(parent.getCheckInData().getCsn());
                CookieStore.putStringSet("wp_arrival_blacklist", blacklistSet);

                AppointmentArrivalCoordinator.CheckInWorkflowListener listener = AppointmentArrivalCoordinator.getCheckInListener();
                if (listener != null) {
                    listener.didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus.ERROR);
                }

                // A blank server message falls back to the generic check-in error string.
                String errorMessage = response.getErrorMessage();
                if (StringUtils.isNullOrWhiteSpace(errorMessage)) {
                    errorMessage = parent.getString(R.string.wp_appointment_arrival_check_in_error);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext()).
                    setTitle(parent.getString(R.string.wp_appointment_arrival_check_in_error_title)).
                    setMessage(errorMessage).
                    setPositiveButton(parent.getString(R.string.wp_generic_ok), new DismissClickListener(CheckInCallback.this));
                builder.create().show();

                // These go through LocalBroadcastManager, so only receivers in this process
                // registered for these actions get them; both are skipped when no activity was
                // captured.
                if (activity != null) {
                    Intent intent = new Intent("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                    Intent statusIntent = new Intent("APPOINTMENT_ARRIVAL_STATUS_CHANGED");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(statusIntent);
                }
            }
            else {
                // FRONT_DESK maps to SIGNED_IN and SIT_DOWN to CHECKED_IN; any other non-error
                // status reaches the result screen with no listener call.
                AppointmentArrivalCoordinator.CheckInWorkflowListener listener = AppointmentArrivalCoordinator.getCheckInListener();
                if (listener != null) {
                    if (response.getStatus() == CheckInAppointmentResponse.CheckInStatus.FRONT_DESK) {
                        listener.didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus.SIGNED_IN);
                    }
                    else if (response.getStatus() == CheckInAppointmentResponse.CheckInStatus.SIT_DOWN) {
                        listener.didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus.CHECKED_IN);
                    }
                }

                parent.navigateToResult(response);
            }
        }
        catch (XmlPullParserException | IOException e) {
            // Malformed XML is treated like a failed request: the listener gets ERROR and the
            // monitoring manager is told which CSN failed.
            AppointmentArrivalCoordinator.CheckInWorkflowListener listener = AppointmentArrivalCoordinator.getCheckInListener();
            if (listener != null) {
                listener.didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus.ERROR);
            }

            AppointmentArrivalMonitoringManager.onCheckInFailed(parent.getContext(), parent.getCheckInData().getCsn());
            // The server-error toast appears only when the user is not fully authenticated.
            if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
                Toast.makeText(parent.getContext(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
            }

            // Unlike the ERROR-status branch, which shows a dialog and keeps the screen, failures
            // close the activity.
            parent.finishActivity();
        }
    }

    @Override
    public void onError(ErrorResult error) {
        AppointmentArrivalCoordinator.CheckInWorkflowListener listener = AppointmentArrivalCoordinator.getCheckInListener();
        if (listener != null) {
            listener.didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus.ERROR);
        }

        LoadingDialog.dismissLoadingIndicator(parent);
        AppointmentArrivalMonitoringManager.onCheckInFailed(parent.getContext(), parent.getCheckInData().getCsn());
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            Toast.makeText(parent.getContext(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
        }

        parent.finishActivity();
    }

    final ArrivalCheckInFragment parent;
    final FragmentActivity activity;
}
