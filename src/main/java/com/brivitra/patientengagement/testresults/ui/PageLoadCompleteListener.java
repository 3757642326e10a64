/*
 * Passes a successful initial load's results to the fragment, together with the page index the
 * listener was created for.
 */
package com.brivitra.patientengagement.testresults.ui;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.testresults.models.TestResultList;

class PageLoadCompleteListener implements OnWebServiceCompleteListener<TestResultList> {

    final TestResultsFragment fragment;
    /**
     * The page index is fixed at construction, so each page request needs its own listener.
     */
    final int pageIndex;

    PageLoadCompleteListener(TestResultsFragment fragment, int pageIndex) {
        this.fragment = fragment;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onWebServiceComplete(TestResultList results) {
        fragment.onResultsLoaded(results, pageIndex);
    }
}
