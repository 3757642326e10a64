/*
 * Rebuilds the selection dialog's title, subtitle and row list whenever the dialog's bound row
 * item changes, and switches between the loading indicator and the rows. The dialog registers it
 * through bindAndFire on its view model's rowItem and passes itself as the sender, so each update
 * reads the dialog's package-visible views directly and calls its createRowView for every row.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentSelectionViewModel.AppointmentRowItem;
import epic.mychart.android.library.utilities.ViewTextUtil;

class AppointmentSelectionRowsListener implements IPEChangeEventListener<AppointmentSelectionDialog, AppointmentRowItem>
{
    final AppointmentSelectionDialog dialog;

    AppointmentSelectionRowsListener(AppointmentSelectionDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onChange(AppointmentSelectionDialog sender, AppointmentRowItem oldData, AppointmentRowItem newData)
    {
        // Make sure the model exists
        if(newData == null || sender.getContext() == null)
        {
            // With no data, or a fragment that has no context, neither text nor dimensions can be
            // resolved, so the views are left as they were.
            return;
        }

        // Title and subtitle
        ViewTextUtil.setText(sender.titleLabel, newData.getTitle(sender.getContext()));
        ViewTextUtil.setText(sender.subtitleLabel, newData.getSubtitle(sender.getContext()));

        // Row properties
        sender.rowLayout.removeAllViews();
        // Clearing the layout first makes each change replace the rows rather than append to them.
        // The flag puts separators only between rows, so three rows get two separators.
        boolean isFirstRow = true;
        for(Object row : newData.getRows())
        {
            // Add a separator between rows
            if(!isFirstRow && sender.getActivity() != null)
            {
                // The separator height is a pixel dimension rounded to an int, so 1.5 becomes 2.
                // If the activity is gone the separator is skipped, but the row is still added.
                sender.rowLayout.addView(sender.getActivity().getLayoutInflater().inflate(R.layout.wp_thin_separator, null), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.round(sender.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
            }

            // Create the view for the row
            View rowView = sender.createRowView(row);

            // Add the row view to the layout
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Full width with weight 1 gives each row an equal share of any extra space in the
            // layout.
            lp.weight = 1;
            sender.rowLayout.addView(rowView, lp);
            isFirstRow = false;
        }

        // Loading indicator
        if(newData.isLoading())
        {
            // While loading, the rows are hidden even though they were just rebuilt. They show
            // again once a later change reports that loading is over.
            sender.loadingIndicator.setVisibility(View.VISIBLE);
            sender.rowLayout.setVisibility(View.GONE);
        }
        else
        {
            sender.loadingIndicator.setVisibility(View.GONE);
            sender.rowLayout.setVisibility(View.VISIBLE);
        }
    }
}
