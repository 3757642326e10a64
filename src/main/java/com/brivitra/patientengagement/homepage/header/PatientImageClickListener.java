package com.brivitra.patientengagement.homepage.header;

import android.view.View;

/**
 * Listens for tap events on the account picture.
 */
class PatientImageClickListener implements View.OnClickListener {

    final HeaderView mView;

    PatientImageClickListener(HeaderView view) {
        mView = view;
    }

    @Override
    public void onClick(View view) {
        mView.toggleProxySelection();
    }
}
