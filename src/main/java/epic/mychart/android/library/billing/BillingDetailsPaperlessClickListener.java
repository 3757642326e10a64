/*
 * Forwards each click to BillingDetailsActivity.paperlessClick, passing along the clicked view. It
 * keeps no state beyond the activity reference.
 */
package epic.mychart.android.library.billing;

import android.view.View;

class BillingDetailsPaperlessClickListener implements View.OnClickListener {
        final BillingDetailsActivity activity;

        BillingDetailsPaperlessClickListener(BillingDetailsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.paperlessClick(v);
        }
    }
