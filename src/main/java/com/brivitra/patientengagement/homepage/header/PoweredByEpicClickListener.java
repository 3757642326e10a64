package com.brivitra.patientengagement.homepage.header;

import android.view.View;

/**
 * Listens for tap events on the logo in the header corner: an open proxy selection closes.
 */
class PoweredByEpicClickListener implements View.OnClickListener {

    final HeaderView mView;

    PoweredByEpicClickListener(HeaderView view) {
        mView = view;
    }

    @Override
    public void onClick(View view) {
        mView.collapseProxySelection();
    }
}
