/*
 * Forwards the review screen's current comments to the activity on every key event, key down and
 * up alike, so state that depends on the comments updates while the user types.
 */
package epic.mychart.android.library.scheduling;

import android.view.KeyEvent;
import android.view.View;

class SlotReviewKeyListener implements View.OnKeyListener {
    final SlotReviewActivity activity;

    SlotReviewKeyListener(SlotReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        activity.onCommentsChanged(activity.getComments());

        // Return false so the key event is not consumed.
        return false;
    }
}
