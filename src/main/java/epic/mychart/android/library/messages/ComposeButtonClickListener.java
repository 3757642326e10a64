package epic.mychart.android.library.messages;

import android.view.View;

/**
 * Handles click events for the compose button
 */
class ComposeButtonClickListener implements View.OnClickListener {
    /**
     * Forwards compose button clicks to the compose activity.
     */
    final ComposeActivity activity;

    /**
     * Default constructor
     * @param activity The activity we must communicate with
     */
    ComposeButtonClickListener(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onComposeButtonClicked();
    }
}
