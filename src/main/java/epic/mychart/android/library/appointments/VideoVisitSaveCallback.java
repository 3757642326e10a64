package epic.mychart.android.library.appointments;

import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AddDeviceService;
import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * Callback for device save progress when the enable dialog is accepted.
 */
class VideoVisitSaveCallback implements AddDeviceService.SaveListener
{
    /**
     * Access to the context.
     */
    final VideoVisitDeviceDialogListener parent;

    /**
     * Constructor.
     *
     * @param listener Access to the context.
     */
    VideoVisitSaveCallback(VideoVisitDeviceDialogListener listener)
    {
        // The listener's context is used for the toasts.
        parent = listener;
    }

    @Override
    public void onFailSave()
    {
        // A failed save shows an error toast. Server errors get the same toast.
        ToastUtil.makeErrorText(parent.context, R.string.wp_videovisit_saveunsuccessfultoast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSave()
    {
        ToastUtil.makeText(parent.context, R.string.wp_videovisit_savesuccessfultoast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void OnServerError(ErrorResult serverError)
    {
        ToastUtil.makeErrorText(parent.context, R.string.wp_videovisit_saveunsuccessfultoast, Toast.LENGTH_LONG).show();
    }
}
