package epic.mychart.android.library.location.models;

import epic.mychart.android.library.api.interfaces.IWPAppointment;

/**
 * The appointment that arrival monitoring watches for now; the hosting application sees it as an
 * IWPAppointment.
 */
public class MonitoredForArrivalAppointment extends ArrivalAppointment implements IWPAppointment {
}
