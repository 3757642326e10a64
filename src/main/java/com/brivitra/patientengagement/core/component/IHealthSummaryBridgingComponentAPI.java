package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Interface defining the functionality for the application's health summary.
 */
@Keep
public interface IHealthSummaryBridgingComponentAPI extends IComponentAPI {

    /**
     * @return The current patient's health issues list.
     */
    @Nullable
    Fragment getHealthIssuesFragment(Context context);
}
