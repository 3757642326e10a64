/*
 * Receives the service's two internal broadcasts and forwards each one to
 * AppointmentArrivalService: the stop action goes to handleStopIntent and the
 * geolocation-triggered action goes to handleGeofenceEvent.
 */
package epic.mychart.android.library.location.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that processes application specific intents, routing the functionality
 * out to available AppointmentArrivalService methods.
 */
@SuppressWarnings("WeakerAccess")
class ActionReceiver extends BroadcastReceiver {
    final AppointmentArrivalService service;

    ActionReceiver(AppointmentArrivalService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, null actions and any other action are ignored. The service registers this
        // receiver in onCreate for these two actions only.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case "epic.mychart.android.library.location.stopMonitoringAppointment":
                service.handleStopIntent(context, intent);
                break;
            case "epic.mychart.android.library.location.geolocationTriggered":
                service.handleGeofenceEvent(context, intent);
                break;
        }
    }
}
