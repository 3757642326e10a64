package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action;
import com.brivitra.patientengagement.homepage.menu.MenuFeature;

/**
 * Receives a feature or a web link chosen in a feed cell.
 */
public interface FeatureSelectionListener {

    void onFeatureSelected(Context context, IPEPerson currentPerson, MenuFeature selectedFeature);

    void onWebLinkSelected(Context context, IPEPerson currentPerson, String launchUri, String webTitle);

    /**
     * Told of every action tapped on a feed item's buttons, before the action is launched.
     */
    default void onActionSelected(FeedActionButtonsControl.ActionButtons item, Action selectedAction) {
    }

    default void launchFeature(Context context, IPEPerson currentPerson, MenuFeature feature) {
        onFeatureSelected(context, currentPerson, feature);
    }

    /**
     * Opens an action's link; the organization the item came from is not needed to open it here.
     */
    default void launchUri(Context context, IPEPerson currentPerson, String launchUri, String orgConnectedId) {
        onWebLinkSelected(context, currentPerson, launchUri, null);
    }
}
