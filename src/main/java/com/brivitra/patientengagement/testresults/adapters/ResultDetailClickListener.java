/*
 * Opens the detail screen for a tapped result. The result is marked read, then the registered
 * detail component builds an intent from the adapter's patient, encounter and navigation fields
 * plus the result's id, name and organization. Nothing starts if the component or the intent is
 * null.
 */
package com.brivitra.patientengagement.testresults.adapters;

import android.content.Intent;
import android.view.View;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.testresults.models.TestResult2;

class ResultDetailClickListener implements View.OnClickListener {
    final TestResult2 result;
    final TestResultsAdapter adapter;

    ResultDetailClickListener(TestResultsAdapter adapter, TestResult2 result) {
        this.adapter = adapter;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        // Set before the lookup, so the result counts as read even when no detail screen can be
        // opened.
        result.setRead(true);
        ITestResultDetailComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        if (api != null) {
            Intent intent = api.getTestResultDetailIntent(adapter.patientContext, adapter.encounterContext, v.getContext(), result.getObjectId(), result.getName(), result.getOrganization(), adapter.navigationSource, adapter.navigationOrigin);
            if (intent != null) {
                v.getContext().startActivity(intent);
            }
        }
    }
}
