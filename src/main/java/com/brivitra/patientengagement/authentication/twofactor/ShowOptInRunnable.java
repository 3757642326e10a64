package com.brivitra.patientengagement.authentication.twofactor;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Brings in the confirmation image: it fades and scales up from a small size, and an animated
 * drawable is started.
 */
class ShowOptInRunnable implements Runnable {
    final TwoFactorConfirmationFragment fragment;

    ShowOptInRunnable(TwoFactorConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.imageView == null) return;

        fragment.imageView.setAlpha(0f);
        fragment.imageView.setScaleX(0.5f);
        fragment.imageView.setScaleY(0.5f);
        fragment.imageView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).start();

        Drawable drawable = fragment.imageView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
