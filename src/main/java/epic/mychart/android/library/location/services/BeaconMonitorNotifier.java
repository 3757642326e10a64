/*
 * Listens for beacon region events and reports a region entry as an arrival. The region's unique
 * id is the appointment message set in createRegion, so it is parsed back into an
 * ArrivalAppointment and passed to the arrival handler. State-change and exit events are ignored.
 */
package epic.mychart.android.library.location.services;

import android.content.Context;

import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.location.models.ArrivalAppointment;
import epic.mychart.android.library.utilities.StringUtil;

import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

	/**
	 * Beacon event listener, always running while the AppointmentArrivalService
	 * is online.
	 */
	class BeaconMonitorNotifier implements MonitorNotifier {

		final AppointmentArrivalService service;
		final Context context;

		BeaconMonitorNotifier(AppointmentArrivalService service, Context context) {
			this.service = service;
			this.context = context;
		}

		@Override
		public void didDetermineStateForRegion(int state, Region region) { }

		@Override
		public void didEnterRegion(Region region) {
			// An empty id yields no appointment and no arrival report.
			String appointmentMessage = region.getUniqueId();
			if (!StringUtil.isNullOrEmpty(appointmentMessage)) {
				ArrivalAppointment appointment = new ArrivalAppointment(appointmentMessage);
				AppointmentArrivalCoordinator.getArrivalHandler().onArrival(context, appointment);
			}
		}

		@Override
		public void didExitRegion(Region region) {	}
	}
