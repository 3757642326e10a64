package epic.mychart.android.library.prelogin;

import android.view.View;
import android.view.animation.Animation;

/**
 * The login web page fading out as the native login form "opens": once faded, the page is hidden.
 */
class PseudoOpeningAnimationListener implements Animation.AnimationListener {
    final LoginWebViewClient client;

    PseudoOpeningAnimationListener(LoginWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        client.views.webView.setVisibility(View.INVISIBLE);
        client.views.webView.setTag(LoginPageState.LoginPageVisibility.INVISIBLE);
        client.views.loginContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
