package epic.mychart.android.library.appointments;

import epic.mychart.android.library.appointments.FutureAppointmentFragment.LinksLoader;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.FeatureLoader;

import java.util.ArrayList;

/**
 * Updater that runs the appointment's feature links once the custom features have loaded.
 */
class AppointmentFeatureUpdater implements FeatureLoader.FeatureUpdater
{
    /**
     * Holder of the links to run.
     */
    final LinksLoader parentHolder;

    /**
     * Constructor.
     *
     * @param holder Holder of the links to run.
     */
    AppointmentFeatureUpdater(LinksLoader holder)
    {
        parentHolder = holder;
    }

    @Override
    public void onFeaturesLoaded(ArrayList<CustomFeature> features)
    {
        if (parentHolder.feature != null)
        {
            parentHolder.feature.execute();
        }
    }
}
