/*
 * Passes a successful retry's results to the fragment's shared results handler, tagged with the
 * page index given at construction.
 */
package com.brivitra.patientengagement.testresults.ui;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.testresults.models.TestResultList;

class PageRetryCompleteListener implements OnWebServiceCompleteListener<TestResultList> {

    final TestResultsFragment fragment;
    /**
     * Fixed per listener; it identifies which page the returned results fill.
     */
    final int pageIndex;

    PageRetryCompleteListener(TestResultsFragment fragment, int pageIndex) {
        this.fragment = fragment;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onWebServiceComplete(TestResultList results) {
        fragment.onResultsLoaded(results, pageIndex);
    }

}
