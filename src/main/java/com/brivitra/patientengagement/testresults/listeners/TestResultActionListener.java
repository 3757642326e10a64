/*
 * Callback contract with three hooks: a chosen result, a chosen URL string, and a refresh request.
 */
package com.brivitra.patientengagement.testresults.listeners;

import com.brivitra.patientengagement.testresults.models.TestResult2;

public interface TestResultActionListener {
    void onResultSelected(TestResult2 testResult);

    void onLinkSelected(String url);

    void onRefresh();
}
