// Borrowed placeholder (owner: checkin part) for first-commit AppointmentArrivalCoordinator, which is still left out: only the member the cancel screen calls.
package epic.mychart.android.library.location;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppointmentArrivalCoordinator {

    protected static final AtomicBoolean monitorFlag = new AtomicBoolean(false);

    public static void setMonitoringActive(boolean active) {
        monitorFlag.set(active);
    }
}
