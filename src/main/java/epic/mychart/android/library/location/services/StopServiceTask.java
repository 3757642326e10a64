/*
 * Ends arrival monitoring when the Timer fires at the latest appointment finish time. It runs on
 * the Timer's thread and calls stopSelf, entering the foreground first if the service has not. It
 * then removes the location updates.
 */
package epic.mychart.android.library.location.services;

import android.app.Notification;

import epic.mychart.android.library.utilities.NotificationBuilder;

import java.util.TimerTask;

@SuppressWarnings("WeakerAccess")
class StopServiceTask extends TimerTask {
    final AppointmentArrivalService service;

    StopServiceTask(AppointmentArrivalService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        if (service.isForeground.get()) {
            service.stopSelf();
        } else {
            // Enter the foreground before stopping
            Notification notification = NotificationBuilder.buildNotification(service, false);
            service.startForeground(18420, notification);
            service.stopSelf();
        }

        // Runs after stopSelf and uses the client and callback created in onCreate.
        service.locationClient.removeLocationUpdates(service.locationCallback);
    }
}
