/*
 * Opens or closes the proxy selection panel when the header's proxy tap target is clicked.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.View;

class ProxyTapListener implements View.OnClickListener {
    final HeaderView mView;

    ProxyTapListener(HeaderView view) {
        mView = view;
    }

    @Override
    public void onClick(View view) {
        mView.toggleProxySelection();
    }
}
