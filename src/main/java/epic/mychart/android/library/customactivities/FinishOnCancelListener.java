/*
 * Dialog cancel handler: it always dismisses the cancelled dialog, and also finishes the given
 * MyChartActivity when it was built with finishOnCancel set to true.
 */
package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final MyChartActivity activity;
    final boolean finishOnCancel;

    FinishOnCancelListener(MyChartActivity activity, boolean finishOnCancel) {
        this.activity = activity;
        this.finishOnCancel = finishOnCancel;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        if(finishOnCancel){
            activity.finish();
        }
    }
}
