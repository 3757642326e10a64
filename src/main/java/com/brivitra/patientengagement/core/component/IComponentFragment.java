package com.brivitra.patientengagement.core.component;

import android.view.View;

import androidx.annotation.Keep;
import androidx.core.view.WindowInsetsCompat;

/**
 * A component's fragment shown inside a host activity: the host hands it back presses, window
 * insets and configuration changes that it retains the fragment across.
 */
@Keep
public interface IComponentFragment {

    /**
     * @return True when the fragment consumed the back press.
     */
    boolean handleBackNavigation();

    /**
     * Called when the fragment was kept across a configuration change.
     */
    void onRetainedConfigurationChange();

    /**
     * @return True when the fragment applies the window insets itself (edge-to-edge).
     */
    default boolean shouldHandleWindowInsets() {
        return false;
    }

    default void handleWindowInsets(WindowInsetsCompat insets, View view) {
    }
}
