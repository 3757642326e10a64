package com.brivitra.patientengagement.homepage.header;

import android.view.View;

/**
 * The patient image is centred from the header's measured width, so a change of width lays the
 * header out again at the current collapse progress.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {

    final HeaderView mView;

    LayoutChangeListener(HeaderView view) {
        mView = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft) {
            // Posted, because layout params must not change in the middle of a layout pass.
            v.post(new Runnable() {
                @Override
                public void run() {
                    mView.setCollapseProgress(mView.mCollapseProgress);
                }
            });
        }
    }
}
