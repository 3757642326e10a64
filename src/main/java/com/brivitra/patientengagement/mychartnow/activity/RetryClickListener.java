package com.brivitra.patientengagement.mychartnow.activity;

import android.view.View;

/**
 * A click listener which causes the client Fragment to reload its content.
 */
class RetryClickListener implements View.OnClickListener {
    final FullscreenFragment owner;

    RetryClickListener(FullscreenFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Same action as ReloadClickListener; each click calls reload.
        owner.reload();
    }
}
