package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action;
import com.brivitra.patientengagement.homepage.menu.MenuFeature;

/**
 * Receives a feature or a web link chosen in a feed cell. The promoted cells answer to
 * onMenuFeature, onLinkClick and onFeedAction, the other cells to onFeatureSelected,
 * onWebLinkSelected and onActionSelected. onMenuFeature, onLinkClick and onActionSelected pass on to
 * the other name of their pair, which does nothing unless overridden; the launch methods go through
 * them, so they reach a listener of either kind.
 */
public interface FeatureSelectionListener {

    default void onFeatureSelected(Context context, IPEPerson currentPerson, MenuFeature selectedFeature) {
    }

    default void onMenuFeature(Context context, IPEPerson person, MenuFeature feature) {
        onFeatureSelected(context, person, feature);
    }

    default void onWebLinkSelected(Context context, IPEPerson currentPerson, String launchUri, String webTitle) {
    }

    default void onLinkClick(Context context, IPEPerson person, String link, String orgId) {
        onWebLinkSelected(context, person, link, null);
    }

    /**
     * Told of every action tapped on a feed item's buttons, before the action is launched.
     */
    default void onActionSelected(FeedActionButtonsControl.ActionButtons item, Action selectedAction) {
        onFeedAction(item, selectedAction);
    }

    default void onFeedAction(FeedActionButtonsControl.ActionButtons buttons, Action action) {
    }

    default void launchFeature(Context context, IPEPerson currentPerson, MenuFeature feature) {
        onMenuFeature(context, currentPerson, feature);
    }

    /**
     * Opens an action's link; the organization the item came from is not needed to open it here.
     */
    default void launchUri(Context context, IPEPerson currentPerson, String launchUri, String orgConnectedId) {
        onLinkClick(context, currentPerson, launchUri, orgConnectedId);
    }
}
