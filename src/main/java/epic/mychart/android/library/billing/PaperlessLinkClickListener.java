/*
 * Hands each click, with the clicked view, to BillingDetailsActivity.paperlessClick. It behaves
 * exactly like BillingDetailsPaperlessClickListener.
 */
package epic.mychart.android.library.billing;

import android.view.View;

class PaperlessLinkClickListener implements View.OnClickListener {
        final BillingDetailsActivity activity;

        PaperlessLinkClickListener(BillingDetailsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.paperlessClick(v);
        }
    }
