/*
 * On click, opens PaperlessSignupActivity from BillingActivity for a result. Request code 3 lets
 * the activity's result handling tell this returning screen apart from others.
 */
package epic.mychart.android.library.billing;

import android.content.Intent;
import android.view.View;

class PaperlessSignupClickListener implements View.OnClickListener {
        final BillingActivity activity;

        PaperlessSignupClickListener(BillingActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v)

        {
            Intent intent = new Intent(activity, PaperlessSignupActivity.class);
            activity.startActivityForResult(intent,
                    3);
        }
    }
