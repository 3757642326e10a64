/*
 * Click handler for the verification-code submit button: it hides the soft keyboard, disables the
 * button and asks the fragment to submit.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SubmitClickListener implements View.OnClickListener {
    final VerificationCodeFragment fragment;

    SubmitClickListener(VerificationCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            // Hide the keypad as soon as the submit button is tapped
            InputMethodManager inputMethodManager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // The button is disabled before submit so that a second tap cannot start a duplicate
        // request. Submit still runs when the activity is gone and the keyboard could not be
        // hidden.
        fragment.submitButton.setEnabled(false);
        fragment.submit();
    }
}
