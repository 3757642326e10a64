/*
 * Delivers a loaded bill detail to BillingDetailsActivity. The detail is stored and displayed, and
 * dataLoaded is set only after displayData returns. Load errors go to the activity's showError.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.customobjects.ErrorResult;

class BillingDetailsCallback implements BillDetailLoader.Listener {
        final BillingDetailsActivity activity;

        BillingDetailsCallback(BillingDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDetailLoaded(BillDetail billDetail) {
            activity.billDetail = billDetail;
            activity.displayData();
            activity.dataLoaded = true;
        }

        @Override
        public void onError(ErrorResult result) {
            activity.showError(result, true);
        }
    }
