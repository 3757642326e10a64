/*
 * Click handler for the selection window's header text. Every tap is forwarded to the window's
 * presenter as a selection toggle.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.View;

class HeaderTextClickListener implements View.OnClickListener {

    final ProxySelectionView header;

    HeaderTextClickListener(ProxySelectionView proxySelectionWindow) {
        header = proxySelectionWindow;
    }

    @Override
    public void onClick(View v) {
        header.listener.toggleSelection();
    }
}
