package com.brivitra.patientengagement.authentication.twofactor;

import android.view.View;

/**
 * The finish button of the confirmation screen: the hosting activity ends the workflow, or, with
 * no listener, the screen's activity is closed.
 */
class FinishClickListener implements View.OnClickListener {
    final TwoFactorConfirmationFragment fragment;

    FinishClickListener(TwoFactorConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.listener != null) {
            fragment.listener.onTwoFactorComplete();
        } else if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
