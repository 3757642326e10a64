package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.DialogInterface;

import epic.mychart.android.library.accountsettings.AddDeviceService;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.appointments.FutureAppointmentFragment.NotificationPrompter;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;

/**
 * Dialog listener that turns the device setting on and saves it when accepted.
 */
class VideoVisitDeviceDialogListener implements DialogHelper.DialogButtonListener
{
    /**
     * Access to the view model.
     */
    final NotificationPrompter holder;

    /**
     * Allowed access to the context for notifying users about save progress.
     */
    final Context context;

    /**
     * Constructor.
     * @param prompter   Access to the view model.
     * @param appContext Context for notifying users about save progress.
     */
    VideoVisitDeviceDialogListener(NotificationPrompter prompter, Context appContext)
    {
        holder = prompter;
        context = appContext;
    }

        @Override
        public void onPositiveButtonClicked(DialogInterface iDialog, int id)
        {
            // The device status is set to ON before saving. The save reads the device again from
            // DeviceSettingsUtil.
            Device vvDevice = DeviceSettingsUtil.getDevice();
            vvDevice.setStatus(Device.Status.ON);
            // false is passed through to AddDeviceService. The outcome is reported by toast
            // through VideoVisitSaveCallback.
            AddDeviceService.save(DeviceSettingsUtil.getDevice(), false, new VideoVisitSaveCallback(this));
        }

    @Override
    public void onNegativeButtonClicked(DialogInterface dialog, int id)
    {
        // do nothing
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {}
}
