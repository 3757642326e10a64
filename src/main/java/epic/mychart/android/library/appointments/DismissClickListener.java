/*
 * Dialog button handler that dismisses the visit guide fragment it was built with whenever the
 * button is pressed, whichever button that is.
 */
package epic.mychart.android.library.appointments;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final VisitGuideDialogFragment fragment;

    DismissClickListener(VisitGuideDialogFragment visitGuideDialogFragment){
        this.fragment = visitGuideDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.dismiss();
    }
}
