package com.brivitra.patientengagement.mychartnow.activity;

import android.view.View;

/**
 * A click listener which causes the client Fragment to reload its content.
 */
class ReloadClickListener implements View.OnClickListener {
    final FullscreenFragment owner;

    ReloadClickListener(FullscreenFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Each click calls reload again; this class does not debounce repeated taps.
        owner.reload();
    }
}
