/*
 * On click, opens the organization error popup for the organizations given at construction. The
 * popup comes from the component registered under the HappyTogetherOrgPopup key and is titled with
 * the test results error string.
 */
package com.brivitra.patientengagement.testresults.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.testresults.R;

import java.util.List;

class H2GErrorClickListener implements View.OnClickListener {

    final TestResultsFragment fragment;

    /**
     * The organization list is raw-typed and passed to the popup component unchanged.
     */
    final List orgs;

    H2GErrorClickListener(TestResultsFragment fragment, List orgs) {
        this.fragment = fragment;
        this.orgs = orgs;
    }

    @Override
    public void onClick(View view) {
        // The lookup result is used without a null check, so the component must be registered when
        // the click happens.
        IH2GOrgPopupComponentAPI h2GOrgPopupComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);

        DialogFragment popup = h2GOrgPopupComponentAPI.getH2gErrorPopup(orgs,
                        fragment.getString(R.string.wp_test_results_h2g_error_popup_title));

        // Shown only when the fragment has a fragment manager; otherwise the click does nothing.
        FragmentManager fm = fragment.getFragmentManager();
        if (fm != null) {
            popup.show(fm, ".testresults.H2GErrorPopupFragment#TAG_FRAGMENT_TEST_RESULTS_H2G_ERROR_ALERT");
        }
    }
}
