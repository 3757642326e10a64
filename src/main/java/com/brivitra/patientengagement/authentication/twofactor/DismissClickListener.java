/*
 * A click listener that forwards every tap on its view to the fragment's onDismissClicked.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final VerificationCodeFragment fragment;

    DismissClickListener(VerificationCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onDismissClicked();
    }
}
