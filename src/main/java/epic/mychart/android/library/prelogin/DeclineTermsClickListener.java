package epic.mychart.android.library.prelogin;

import android.view.View;

/**
 * Declines the terms: the workflow ends unfinished and the session is dropped with the screen.
 */
class DeclineTermsClickListener implements View.OnClickListener {
    final TermsConditionsActivity activity;

    DeclineTermsClickListener(TermsConditionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.declineTerms();
    }
}
