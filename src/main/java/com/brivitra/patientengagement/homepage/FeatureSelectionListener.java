package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.menu.MenuFeature;

/**
 * Receives a feature or a web link chosen in a feed cell.
 */
public interface FeatureSelectionListener {

    void onFeatureSelected(Context context, IPEPerson currentPerson, MenuFeature selectedFeature);

    void onWebLinkSelected(Context context, IPEPerson currentPerson, String launchUri, String webTitle);
}
