package epic.mychart.android.library.prelogin;

import android.view.View;
import android.view.animation.Animation;

/**
 * The native login form appearing over the login web page.
 */
class PseudoOpenedAnimationListener implements Animation.AnimationListener {
    final LoginWebViewClient client;

    PseudoOpenedAnimationListener(LoginWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        client.views.loginContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        client.views.loginId.requestFocus();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
