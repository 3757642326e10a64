/*
 * Shows a progress dialog while the visit guide is fetched, and polls the server until the
 * response leaves the in-progress state. Creating the dialog sends the first request, and each
 * response comes back through onVisitGuideResponse. An in-progress status posts a PollRunnable
 * that raises retryCount and asks again 300 ms later. On success the response goes to the listener
 * set with setListener, or else to the hosting activity, and the dialog is dismissed. A failed or
 * invalid status, a host that isn't a listener, or too many retries leaves the dialog open with a
 * failure message and a gray cancel icon in place of the spinner.
 */
package epic.mychart.android.library.appointments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.customobjects.ErrorResult;

public class VisitGuideDialogFragment extends DialogFragment implements AppointmentServiceClient.VisitGuideCallback
{
    /**
     * Listener interface to implement when receiving a callback from the dialog.
     */
    public interface VisitGuideListener
    {
        public void onVisitGuideLoaded(GetVisitGuideResponse response);
    }

    /**
     * Optional; when it is null, a successful response goes to the hosting activity cast to
     * VisitGuideListener.
     */
    private VisitGuideListener listener;

    //number of times the server has been polled again
    int retryCount = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog dialog = new ProgressDialog(getActivity(), 0);
        dialog.setTitle(R.string.wp_pvg_loading_title);
        dialog.setMessage(getString(R.string.wp_pvg_loading_initialtext));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.wp_pvg_loading_dismiss), new DismissClickListener(this));
        // Starts the first poll as soon as the dialog is built, while retryCount is still 0.
        requestVisitGuide();

        return dialog;
    }

    public static VisitGuideDialogFragment newInstance()
    {
        return new VisitGuideDialogFragment();
    }

    final void requestVisitGuide()
    {
        AppointmentServiceClient.getVisitGuide(this);
    }

    private void showVisitGuide(GetVisitGuideResponse response)
    {
        // The cancel icon is loaded and tinted gray for every status, though only the failure
        // paths put it in place of the spinner.
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.wp_icon_cancel);
        if (d != null)
            d.clearColorFilter();
        UiUtil.colorifyDrawable(d,Color.GRAY);
        switch(response.getStatus())
        {
            case FAILED:
            case INVALID:
                showMessage(getString(R.string.wp_pvg_loading_failed));
                ((ProgressDialog)getDialog()).setIndeterminateDrawable(d);
                // Bounds are set to the icon's own size so it draws at its natural dimensions
                // where the spinner was.
                if (d != null)
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                break;
            case SUCCESS:
                // A listener given through setListener takes precedence over the hosting activity.
                if (listener != null){
                    //notify the listener set by the caller
                    listener.onVisitGuideLoaded(response);
                    dismiss();
                }
                else
                {
                    //otherwise the hosting activity must implement the listener
                    try
                    {
                        ((VisitGuideListener) getActivity()).onVisitGuideLoaded(response);
                        dismiss();
                    }
                    catch (ClassCastException ex)
                    {
                        //fail gracefully.
                        showMessage(getString(R.string.wp_pvg_loading_failed));
                        ((ProgressDialog) getDialog()).setIndeterminateDrawable(d);
                        if (d != null)
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    }
                }
                break;
            case INPROGRESS:
                // After the first request, at most 30 more polls are made. The initial text shows
                // while retryCount is 0 to 15 and the longer text while it is 16 to 29. A response
                // that is still in progress at retryCount 30 ends polling with the failure
                // message.
                if (retryCount < 30){
                    if (retryCount > 15)
                    {
                        showMessage(getString(R.string.wp_pvg_loading_longer));
                    }
                    else
                    {
                        showMessage(getString(R.string.wp_pvg_loading_initialtext));
                    }
                    // A new Handler binds to the calling thread's Looper, so the next poll runs on
                    // that thread 300 ms later.
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new PollRunnable(this), 300);
                }else
                {
                    showMessage(getString(R.string.wp_pvg_loading_failed));
                    ((ProgressDialog) getDialog()).setIndeterminateDrawable(d);
                    if (d != null)
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                }
                break;

        }
    }

    public void setListener(VisitGuideListener listener)
    {
        this.listener = listener;
    }

    /**
     * Assumes the dialog is the ProgressDialog built in onCreateDialog.
     */
    private void showMessage(String message)
    {
        ((ProgressDialog)getDialog()).setMessage(message);
    }

    @Override
    public void onVisitGuideResponse(GetVisitGuideResponse response)
    {
        showVisitGuide(response);
    }

    @Override
    public void onFailure(ErrorResult error)
    {
        // A service error only replaces the text: no further poll is scheduled, and the spinner
        // keeps turning.
        showMessage(getString(R.string.wp_pvg_loading_failed));
    }
}
