package epic.mychart.android.library.prelogin;

import android.view.View;

/**
 * Accepts the terms: the session is kept when the screen closes, as the login goes on.
 */
class AcceptTermsClickListener implements View.OnClickListener {
    final TermsConditionsActivity activity;

    AcceptTermsClickListener(TermsConditionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        view.setEnabled(false);
        activity.clearOnDestroy = false;
        activity.acceptTermsForAccount();
    }
}
