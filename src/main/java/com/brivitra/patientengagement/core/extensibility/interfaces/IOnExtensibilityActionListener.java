package com.brivitra.patientengagement.core.extensibility.interfaces;

import java.util.ArrayList;

/**
 * Hears the progress of an extensibility link launch, and opens the links meant for inside the app.
 */
public interface IOnExtensibilityActionListener {

    void onExtensibilityWebServiceStarted();

    void onExtensibilityWebServiceComplete();

    void onLaunchFailure();

    /**
     * Opens the link inside the app; the web view may only leave for the allowed hosts.
     */
    void performInternalLaunch(String url, ArrayList<String> allowedHosts);
}
