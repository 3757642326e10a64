/*
 * Forwards a tap on the truncated pre-text or its show-more button to the listener's
 * onLinkSelected, passing the full pre-text held by the layout listener. When that listener is
 * null, the tap does nothing.
 */
package com.brivitra.patientengagement.testresults.viewholders;

import android.view.View;

import com.brivitra.patientengagement.testresults.listeners.TestResultActionListener;

class PostTextClickListener implements View.OnClickListener {
    final TruncationLayoutListener truncationListener;

    PostTextClickListener(TruncationLayoutListener truncationListener) {
        this.truncationListener = truncationListener;
    }

    @Override
    public void onClick(View v) {
        TestResultActionListener listener = truncationListener.listener;
        if (listener != null) {
            listener.onLinkSelected(truncationListener.text);
        }
    }
}
