/*
 * CountDownTimer for ShareTokenFragment that refreshes the expiry text on each tick. On finish it
 * reports the fragment's token to the fragment's listener as expired, or does nothing when no
 * listener is set.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.os.CountDownTimer;

class TokenCountDownTimer extends CountDownTimer {
    final ShareTokenFragment fragment;
    TokenCountDownTimer(ShareTokenFragment fragment, long durationInMillis, long intervalInMillis) {
        super(durationInMillis, intervalInMillis);
        this.fragment = fragment;
    }
    @Override
    public void onFinish() {
        if (fragment.listener != null) {
            fragment.listener.onShareTokenExpired(fragment.shareToken);
        }
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // The remaining milliseconds go straight to the fragment's minutes-and-seconds formatter.
        fragment.updateExpirationText(millisUntilFinished);
    }
}
