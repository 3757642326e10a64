package com.brivitra.patientengagement.homepage.feed;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * Shows an action for a person, given as a feed action or as an id and its text. Handlers that
 * show no person actions keep the empty defaults.
 */
public interface PersonActionHandler {

    default void showPersonAction(Context context, IPEPerson person, FeedAction feedAction) {
    }

    default void showPersonActionWithText(Context context, IPEPerson person, String id, String text) {
    }
}
