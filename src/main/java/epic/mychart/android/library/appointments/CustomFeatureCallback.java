package epic.mychart.android.library.appointments;

import epic.mychart.android.library.appointments.FutureAppointmentFragment.LinksLoader;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ViewModelFeature;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.ArrayList;

/**
 * Callback to handle when the view model returns.
 */
class CustomFeatureCallback implements ViewModelFeature.Callback
{
    /**
     * Holder for access to the activity, views, task, and common operations.
     */
    final LinksLoader parentHolder;

    final ActionCallback callback;

    /**
     * Constructor.
     *
     * @param holder Holder for access to the activity, views, task, and common operations.
     */
    CustomFeatureCallback(LinksLoader holder, ActionCallback actionCallback)
    {
        // actionCallback may be null. In that case the empty and error paths do nothing.
        parentHolder = holder;
        callback = actionCallback;
    }

    @Override
    public void onSuccess(ServerListResult<CustomFeature> customFeatures)
    {
        if (customFeatures != null)
        {
            // The features are stored in the session before loading, so other screens see the same
            // list.
            ArrayList<CustomFeature> cancelFeatures = customFeatures.getList();
            SessionUtil.setCustomFeatures(cancelFeatures);
            parentHolder.linkLoader.loadFeatures(parentHolder.fragment.getContext(), cancelFeatures);
        }
        else if (callback != null)
        {
            // No custom features so run the callback.
            callback.onComplete();
        }
    }

    @Override
    public void onError(ErrorResult apptError)
    {
        // On error the same fallback runs, so a failed lookup doesn't block the action.
        if (callback != null)
        {
            callback.onComplete();
        }
    }
}
