package com.brivitra.patientengagement.homepage.header;

import android.view.View;

/**
 * Listens for tap events on the name associated with the account picture.
 */
class ProfileNameClickListener implements View.OnClickListener {

    final HeaderView mView;

    ProfileNameClickListener(HeaderView view) {
        mView = view;
    }

    @Override
    public void onClick(View view) {
        // Opening or closing the panel follows the same guards as the proxy tap target.
        mView.toggleProxySelection();
    }
}
