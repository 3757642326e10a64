package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import epic.mychart.android.library.appointments.FutureAppointmentFragment.NotificationPrompter;
import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * Listener responsible for shuttling the user to settings for when they reject notifications
 */
class NotificationSettingsDialogListener implements DialogHelper.DialogButtonListener
{
    /**
     * Fragment responsible for starting the intent.
     */
    final NotificationPrompter holder;

    /**
     * App context for getting system attributes like the UID and app package.
     */
    final Context context;

    /**
     * Constructor.
     *
     * @param prompter   Fragment responsible for starting the intent.
     * @param appContext App context for getting system attributes like the UID and app package.
     */
    NotificationSettingsDialogListener(NotificationPrompter prompter, Context appContext)
    {
        // The fragment starts the settings screen. The context supplies the package and UID.
        holder = prompter;
        context = appContext;
    }

        @Override
        public void onPositiveButtonClicked(DialogInterface iDialog, int id)
        {
            // Navigate to the Notification settings for the app
            Intent appSettingsIntent = new Intent();
            // The package is sent under both the legacy keys and the platform extra key, so
            // different Android versions open the app's own notification page.
            appSettingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            appSettingsIntent.putExtra("app_package", context.getPackageName());
            appSettingsIntent.putExtra("app_uid", context.getApplicationInfo().uid);
            appSettingsIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            // This goes through the fragment, so it depends on the fragment still being attached.
            holder.fragment.startActivity(appSettingsIntent);
        }

    @Override
    public void onNegativeButtonClicked(DialogInterface dialog, int id)
    {
        // do nothing
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {}
}
