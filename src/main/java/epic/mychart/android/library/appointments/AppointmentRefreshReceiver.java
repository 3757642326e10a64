/*
 * Turns local broadcasts into work on the appointment list fragment. Arrival and
 * future-appointment updates refresh the view model, mark the next scheduling result to skip its
 * reload, and refresh alerts; a community connection update refreshes community data; a banner
 * update shows the banner with the status sent in the broadcast. The receiver reads and writes the
 * fragment's package-visible fields directly.
 */
package epic.mychart.android.library.appointments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * Handles the local broadcasts that the fragment registers in onCreateView and unregisters in
 * onDestroyView; each case acts on the fragment it was built with.
 */
class AppointmentRefreshReceiver extends BroadcastReceiver
{
    /**
     * Holds the fragment whose viewModel, skipNextReload, showBanner and banner are used in
     * onReceive.
     */
    final AppointmentListFragment fragment;

    AppointmentRefreshReceiver(AppointmentListFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(@Nullable Context context, @Nullable Intent intent)
    {
        // An intent with no intent or a blank action is ignored.
        if (intent == null)
        {
            return;
        }

        String action = intent.getAction();
        if (StringUtils.isNullOrWhiteSpace(action))
        {
            return;
        }

        switch (action)
        {
            case "APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED":
            case "epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments":
                // With no view model nothing happens, not even the alert refresh.
                if (fragment.viewModel != null)
                {
                    fragment.viewModel.refresh();
                    // Set after the refresh so that a later web scheduling result under request
                    // code 2 does not refresh a second time.
                    fragment.skipNextReload = true;

                    if (context != null)
                    {
                        // Alerts are refreshed only when a context came with the broadcast.
                        AlertManager.getInstance().refreshAlerts(context, SessionUtil.getPatient());
                    }
                }
                break;
            case "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE":
                if (fragment.viewModel != null)
                {
                    fragment.viewModel.refreshCommunityData();
                }
                break;
            case "epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE":
                // The status is cast from the serializable extra and is null when the broadcast
                // carries none.
                CommunityDataSourceRefreshView.CommunityDataRefreshStatus status =
                        (CommunityDataSourceRefreshView.CommunityDataRefreshStatus)intent.getSerializableExtra("epic.mychart.android.library.utilities.COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY");
                // While showBanner is false the update is dropped and the banner keeps its state.
                if (fragment.showBanner)
                {
                    fragment.banner.updateBannerText(fragment.getString(R.string.wp_future_appointment_past_appointments_alert_title), status);
                    fragment.banner.setVisibility(View.VISIBLE);
                }
                break;
        }

    }
}
