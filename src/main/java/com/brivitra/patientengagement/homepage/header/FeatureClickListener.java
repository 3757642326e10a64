/*
 * Click handler bound to one feed action in the selection window. A tap asks the window's
 * presenter to perform that action, passing the clicked view's context and null as the second
 * argument.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.View;

import com.brivitra.patientengagement.homepage.feed.FeedAction;

class FeatureClickListener implements View.OnClickListener {

    final ProxySelectionView header;
    final FeedAction feature;

    FeatureClickListener(ProxySelectionView proxySelectionWindow, FeedAction feature) {
        header = proxySelectionWindow;
        this.feature = feature;
    }

    @Override
    public void onClick(View v) {
        header.listener.performAction(v.getContext(), null, feature);
    }
}
