/*
 * Reports a tap on a result's external-data icon to the listener's onResultSelected with the bound
 * result. TestResultViewHolder attaches it there. The listener is null when the adapter has none
 * set or it was collected, and then the tap is ignored.
 */
package com.brivitra.patientengagement.testresults.viewholders;

import android.view.View;

import com.brivitra.patientengagement.testresults.listeners.TestResultActionListener;
import com.brivitra.patientengagement.testresults.models.TestResult2;

class ResultClickListener implements View.OnClickListener {
    final TestResultViewHolder holder;
    final TestResultActionListener listener;
    final TestResult2 result;

    ResultClickListener(TestResultViewHolder holder, TestResultActionListener listener, TestResult2 result) {
        this.holder = holder;
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onResultSelected(result);
        }
    }
}
