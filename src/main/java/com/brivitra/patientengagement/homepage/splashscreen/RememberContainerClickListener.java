package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.View;

/**
 * A tap anywhere on the remember row flips the switch, while the switch is still enabled.
 */
class RememberContainerClickListener implements View.OnClickListener {
    final ProxySplashScreenView owner;

    RememberContainerClickListener(ProxySplashScreenView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.rememberSwitch.isEnabled()) {
            owner.rememberSwitch.toggle();
        }
    }
}
