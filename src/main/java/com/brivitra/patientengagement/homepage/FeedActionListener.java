package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.feed.FeedAction;
import com.brivitra.patientengagement.homepage.feed.PersonActionHandler;

/**
 * Receives the actions chosen on the homepage (feed buttons, quick links, features) and the deep
 * links they open.
 */
public interface FeedActionListener extends PersonActionHandler {

    void performAction(Context context, IPEPerson currentPerson, FeedAction feedAction);

    void launchDeepLink(Context context, IPEPerson currentPerson, String launchUri, String linkName);

    /**
     * A click on an action's view performs the action.
     */
    default void onFeedActionClick(Context context, IPEPerson currentPerson, FeedAction feedAction) {
        performAction(context, currentPerson, feedAction);
    }
}
