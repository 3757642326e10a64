package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.scheduling.SlotsCallback;

/**
 * Told when the slots of a date have been loaded.
 */
public interface SlotsListener {
    void onSlotsLoaded(SlotsCallback slotsCallback);
}
