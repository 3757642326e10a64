package com.brivitra.patientengagement.careteam.fragments;

import android.content.DialogInterface;

/**
 * Closes the provider detail dialog.
 */
class ProviderDetailOkClickListener implements DialogInterface.OnClickListener {

    final OutpatientProviderDetailFragment fragment;

    ProviderDetailOkClickListener(OutpatientProviderDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }
}
