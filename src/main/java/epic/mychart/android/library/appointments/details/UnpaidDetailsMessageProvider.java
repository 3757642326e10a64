package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.DateFormatter;

/**
 * A DisplayableText class for fetching main details message information for an unpaid copay order.
 */
class UnpaidDetailsMessageProvider implements DisplayableText.PlainText.Provider
{
    final CopayDetailViewModel parent;
    final Appointment appointment;

    /**
     * Constructor for storing the given appointment and parent view model to use.
     * @param viewModel the parent view model
     * @param appointment the appointment to get information about
     */
    UnpaidDetailsMessageProvider(final CopayDetailViewModel viewModel, Appointment appointment)
    {
        this.parent = viewModel;
        this.appointment = appointment;
    }

    /**
     * Fetches information about the copay order belonging to the appointment, returning a string.
     *
     * @param context the context to use for fetching resources.
     *
     * @return information about the copay order of the target appointment.
     */
    @Override
    public String getText(Context context)
    {
        // The appointment date is formatted with the DATE style for the given context and inserted
        // into the unpaid message resource; getDate() supplies the value.
        return context.getString(R.string.wp_future_appointment_copay_unpaid_details_message_string,
                                 DateFormatter.format(context, appointment.getDate(), DateFormatter.DateFormatStyle.DATE));
    }
}
