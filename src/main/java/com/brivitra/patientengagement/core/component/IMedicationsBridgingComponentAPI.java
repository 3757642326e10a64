package com.brivitra.patientengagement.core.component;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Interface defining the functionality for the application's medications list.
 */
@Keep
public interface IMedicationsBridgingComponentAPI extends IComponentAPI {

    /**
     * @return The medications list for the current patient, on the web or native.
     */
    @Nullable
    Fragment getMedicationsFragment();

    /**
     * @return Whether the outpatient medications feature is turned off for the session.
     */
    boolean shouldDisableOutpatientMeds();
}
