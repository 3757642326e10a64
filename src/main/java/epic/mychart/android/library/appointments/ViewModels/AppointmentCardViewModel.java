package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

/**
 * The texts of an appointment card, read to build its spoken summary.
 */
public interface AppointmentCardViewModel {

    String getTitle(Context context);

    String getSubtitle(Context context);

    String getProviderName(Context context);

    String getStartTime(Context context);

    String getCheckInTime(Context context);

    String getDuration(Context context);

    String getAddress(Context context);
}
