package com.brivitra.patientengagement.core.session;

import android.content.Context;

/**
 * A person in the signed-in session: the user or a patient whose record the user can see.
 */
public interface IPEPerson {

    /**
     * @return The identifier of the person within the organisation.
     */
    String getIdentifier();

    String getName();

    String getNickname();

    /**
     * @return The colour chosen for the person, as an ARGB int.
     */
    int getColor(Context context);
}
