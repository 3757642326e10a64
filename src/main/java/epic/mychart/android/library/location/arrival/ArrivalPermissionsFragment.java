package epic.mychart.android.library.location.arrival;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.listeners.ArrivalOnboardingListener;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * Second onboarding page for the arrival feature: asks for the location permission that arrival
 * monitoring needs. Once monitoring can run, the onboarding ends as finished.
 */
public class ArrivalPermissionsFragment extends ArrivalInfoFragment
{
    boolean isRequestingPermission;

    private final ArrivalBroadcastReceiver arrivalReceiver = new ArrivalBroadcastReceiver(this);
    private ArrivalOnboardingListener listener;

    public static ArrivalPermissionsFragment newInstance(UserContext userContext) {
        ArrivalPermissionsFragment result = new ArrivalPermissionsFragment();
        result.setArguments(createArguments(userContext));
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ArrivalOnboardingListener) {
            listener = (ArrivalOnboardingListener) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(arrivalReceiver, new IntentFilter("APPOINTMENT_ARRIVAL_STATUS_CHANGED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(arrivalReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the permission prompt or the device settings.
        if (!isRequestingPermission) {
            updateMonitoringState(false);
        }
    }

    @Override
    void bindContent() {
        setContent(null, getString(R.string.wp_appointment_arrival_permissions_title), getString(R.string.wp_appointment_arrival_permissions_explanation),
                getString(R.string.wp_appointment_arrival_permissions_allow_button), null, getString(R.string.wp_appointment_arrival_decline_button));
        setImageViewResource(R.drawable.appointmentarrival_onboardingimage);
        setOverlayImageResource(R.drawable.locationpin_with_shadow);
        setButtonListeners(view -> requestPermission(), null, view -> finishOnboarding(false));
    }

    private void requestPermission() {
        Activity activity = getActivity();
        if (activity == null || isRequestingPermission) {
            return;
        }
        isRequestingPermission = true;
        PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PermissionUtil.PermissionRequestMode.SHOW_IF_NEVER_ASK_AGAIN, 0, R.string.wp_appointment_arrival_permissions_denied,
                new MonitoringListener(this));
    }

    /**
     * Ends the onboarding as finished once monitoring can run.
     *
     * @param refresh Whether the appointment monitoring is updated at once.
     */
    void updateMonitoringState(boolean refresh) {
        if (getContext() != null && ArrivalEligibilityUtil.isArrivalMonitoringEnabled(getContext())) {
            finishOnboarding(true);
        } else if (refresh) {
            updateViews();
        }
    }

    /**
     * Shows, as the description, what monitoring still lacks: the permission or the location
     * services.
     */
    void updateViews() {
        if (getContext() == null) {
            return;
        }
        boolean permitted = ArrivalEligibilityUtil.isEligible(getContext());
        String description = getString(permitted ? R.string.wp_appointment_arrival_location_off_explanation : R.string.wp_appointment_arrival_permissions_explanation);
        setContent(null, getString(R.string.wp_appointment_arrival_permissions_title), description,
                permitted ? null : getString(R.string.wp_appointment_arrival_permissions_allow_button), null, getString(R.string.wp_appointment_arrival_decline_button));
    }

    void onArrivalBroadcast(Intent intent) {
        updateMonitoringState(false);
    }

    private void finishOnboarding(boolean didFinish) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (listener != null) {
            listener.onOnboardingFinished(didFinish);
        }
        activity.setResult(didFinish ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }
}
