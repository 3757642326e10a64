package com.telmeno.models;

import com.telmeno.naosdk.controllers.BeaconWakeUpController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The beacon region of the background scan: entered at the first beacon seen, left when no beacon was
 * seen for the counter (scan period plus scan duration, in seconds).
 */
public class RegionTracker {
    private final BeaconStore store;

    public RegionTracker(BeaconStore store) {
        this.store = store;
    }

    /** Sets the counter to the scan period. */
    public void setCounter(int seconds) {
        store.setLostTimeout(seconds);
    }

    /** Adds the scan duration to the counter. */
    public void updateCounter(int seconds) {
        store.setLostTimeout(store.getLostTimeout() + seconds);
    }

    /** Records a beacon seen at the given time; true when it enters the region. */
    public boolean onBeaconSeen(long time) {
        store.setLastSeen(time);
        if (store.isInRegion()) {
            return false;
        }
        store.setInRegion(true);
        for (WakeUpListener listener : listeners()) {
            listener.onEnterMonitoringRegion();
        }
        return true;
    }

    /** Whether no beacon was seen for the counter at the given time. */
    public boolean isLost(long time) {
        return store.isInRegion() && time - store.getLastSeen() >= store.getLostTimeout() * 1000L;
    }

    public void triggerExit() {
        if (!store.isInRegion()) {
            return;
        }
        store.setInRegion(false);
        for (WakeUpListener listener : listeners()) {
            listener.onExitMonitoringRegion();
        }
    }

    private static List<WakeUpListener> listeners() {
        List<WakeUpListener> listeners = new ArrayList<>();
        for (WeakReference<WakeUpListener> ref : new ArrayList<>(BeaconWakeUpController.getListeners())) {
            if (ref.get() != null) {
                listeners.add(ref.get());
            }
        }
        return listeners;
    }
}
