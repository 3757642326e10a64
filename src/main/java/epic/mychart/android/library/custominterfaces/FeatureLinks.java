package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.appointments.ActionCallback;

/**
 * The links of an appointment's detail that open features: run once the organization's custom
 * features have loaded, or completed at once when there are none to load.
 */
public interface FeatureLinks extends ActionCallback {

    void execute();
}
