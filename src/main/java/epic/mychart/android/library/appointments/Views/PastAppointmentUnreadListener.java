/*
 * Restyles a PastAppointmentItemView for the unread or read state from a bound Boolean. It sets
 * the unread flag on both notesButton and avsButton and shows or hides the unread accessibility
 * view. It also switches the labels between bold text in the primary color and normal text in the
 * secondary color.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.utilities.UiUtil;

class PastAppointmentUnreadListener implements IPEChangeEventListener<PastAppointmentItemView, Boolean>
{
    final PastAppointmentItemView view;
    /**
     * This context resolves the theme color attributes. It is kept apart from the sender's own
     * context.
     */
    final Context context;

    PastAppointmentUnreadListener(PastAppointmentItemView view, Context context)
    {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onChange(PastAppointmentItemView sender, Boolean oldValue, Boolean newValue)
    {
        // Both colors are looked up from the theme's primary and secondary text color attributes
        // on every change, before the branch that uses one of them.
        int darkTextColor = UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary);
        int lightTextColor = UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary);

        // A missing value is treated as read
        boolean isUnread = newValue != null ? newValue : false;

        sender.notesButton.setUnread(isUnread);
        sender.avsButton.setUnread(isUnread);

        // When unread, the visit name turns bold but keeps its color. The discharge date, provider
        // and department labels become bold and take the primary color.
        if (isUnread)
        {
            this.view.unreadAccessibilityView.setVisibility(View.VISIBLE);
            sender.visitNameLabel.setTypeface(null, Typeface.BOLD);
            sender.dischargeDateLabel.setTextColor(darkTextColor);
            sender.dischargeDateLabel.setTypeface(null, Typeface.BOLD);
            sender.providerExternalLabel.setTextColor(darkTextColor);
            sender.providerExternalLabel.setTypeface(null, Typeface.BOLD);
            sender.departmentLabel.setTextColor(darkTextColor);
            sender.departmentLabel.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            // INVISIBLE keeps the unread accessibility view's space in the layout, so the row does
            // not shift between states. This view is reached through the stored view, while the
            // other fields are reached through the sender.
            this.view.unreadAccessibilityView.setVisibility(View.INVISIBLE);
            sender.visitNameLabel.setTypeface(null, Typeface.NORMAL);
            sender.dischargeDateLabel.setTextColor(lightTextColor);
            sender.dischargeDateLabel.setTypeface(null, Typeface.NORMAL);
            sender.providerExternalLabel.setTextColor(lightTextColor);
            sender.providerExternalLabel.setTypeface(null, Typeface.NORMAL);
            sender.departmentLabel.setTextColor(lightTextColor);
            sender.departmentLabel.setTypeface(null, Typeface.NORMAL);
        }
    }
}
