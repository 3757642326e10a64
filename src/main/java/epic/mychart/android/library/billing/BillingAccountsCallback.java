/*
 * Receives the result of loading the billing accounts summary for BillingActivity. On success it
 * stores the summary and sets dataLoaded before asking the activity to display it. On failure it
 * hands the error to the activity's showError.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

class BillingAccountsCallback implements ResultCallback2<BillingAccountsSummary> {
        final BillingActivity activity;

        BillingAccountsCallback(BillingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(BillingAccountsSummary billingAccountsSummary) {
            activity.accountsSummary = billingAccountsSummary;
            activity.dataLoaded = true;
            activity.displayData();
        }

        @Override
        public void onError(ErrorResult result) {
            activity.showError(result, true);
        }
    }
