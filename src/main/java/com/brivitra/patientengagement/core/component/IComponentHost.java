package com.brivitra.patientengagement.core.component;

import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * An activity or fragment that shows the fragments of components and handles their navigation
 * and failures.
 */
public interface IComponentHost {

    void launchComponentFragment(Fragment fragment, NavigationType type);

    /**
     * @param transitionMapping Shared views and their transition names for the change of screen.
     */
    void launchComponentFragment(Fragment fragment, NavigationType type, @Nullable Pair<View, String>[] transitionMapping);

    /**
     * Closes the component fragment shown in the container.
     */
    void closeComponentFragment(int containerViewId);

    void setComponentTitle(String title);

    /**
     * Lets the host handle a failed request (e.g. an expired session).
     *
     * @return True when the host handled it.
     */
    boolean handleWebServiceTaskFailed(@Nullable WebServiceFailedException exception);

    /**
     * Like handleWebServiceTaskFailed, and closes the component afterwards.
     */
    boolean handleWebServiceTaskFailedAndClose(@Nullable WebServiceFailedException exception);

    /**
     * Whether pop-ups (alerts, prompts) may interrupt the component now.
     */
    void setAllowPopUpInterruptions(boolean allowPopUpInterruptions);

    /**
     * Shows or hides the host's own toolbar; a host without one has nothing to do.
     */
    default void setToolBarVisibility(boolean isVisible) {
    }
}
