package epic.mychart.android.library.appointments.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.details.AppointmentSelectionViewModel;

/**
 * Base dialog that lets the user select among the appointments of a composite appointment.
 */
public abstract class AppointmentSelectionDialog<RowViewModelType, ViewModelType extends AppointmentSelectionViewModel<RowViewModelType>> extends AppCompatDialogFragment
{
    /**
     * A listener interface to be informed when the dialog is dismissed.
     */
    public interface DismissListener
    {
        /**
         * Called when the dialog is dismissed.
         * @param dialog The dialog that was dismissed
         */
        void onDismissed(AppointmentSelectionDialog dialog);
    }

    // The generic view model for any type of derived dialog
    private final ViewModelType viewModel;

    // Views
    TextView titleLabel;
    TextView subtitleLabel;
    LinearLayout rowLayout;
    ProgressBar loadingIndicator;
    /**
     * Assigned in onCreateDialog and used by applyBrandedColors, so they stay null until the
     * dialog is created.
     */
    private TextView closeButton;

    /* This literal is used to distinguish the appointments argument from other arguments that may be present in
     * the arguments bundle. */
    private static final String COMPOSITEAPPTS = "ComponentAppointmentSelectionDialog.CompositeAppointmentsKey";

    /**
     * Creates an instance of the AppointmentSelectionDialog
     *  @param viewModel The view model used to back the UI
     */
    public AppointmentSelectionDialog(ViewModelType viewModel)
    {
        // The view model is held directly rather than in the arguments bundle, so it is not
        // restored by the fragment's saved state.
        this.viewModel = viewModel;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        FragmentActivity parentActivity = getActivity();
        Bundle args = getArguments();

        // Without an activity or arguments bundle the platform default dialog is returned and no
        // views or bindings are set up.
        if (parentActivity != null && args != null)
        {
            View rootLayout = getActivity().getLayoutInflater().inflate(R.layout.wp_component_appointment_selection_dialog, null);

            titleLabel = (TextView) rootLayout.findViewById(R.id.wp_title_label);
            subtitleLabel = (TextView) rootLayout.findViewById(R.id.wp_subtitle_label);
            rowLayout = (LinearLayout) rootLayout.findViewById(R.id.wp_row_linear_layout);
            loadingIndicator = (ProgressBar) rootLayout.findViewById(R.id.wp_loading_indicator);
            closeButton = (TextView) rootLayout.findViewById(R.id.wp_close_button);

            // Must run after the views are looked up, since it sets colors on them.
            applyBrandedColors();
            closeButton.setOnClickListener(new DismissClickListener(this));

            // Get the appointments from the argument bundle
            Appointment compositeAppointments = args.getParcelable(COMPOSITEAPPTS);
            // A missing appointment argument falls back to the view model's default selection
            // instead of failing.
            if (compositeAppointments == null) {
                viewModel.resetSelection();
            } else {
                viewModel.selectAppointment(compositeAppointments);
            }

            // Binding happens after the selection so the first fired update already reflects the
            // chosen appointment.
            bindViewModel(viewModel);

            return new AlertDialog.Builder(getActivity())
                    .setView(rootLayout).create();
        }
        else
        {
            // In this path the label fields stay null, so row listeners must not be fired.
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // The dismiss listener is looked up at dismiss time from the subclass; null means nobody
        // is notified.
        DismissListener listener = getDismissListener();
        if (listener != null)
        {
            listener.onDismissed(this);
        }
    }

    /**
     * Gets the listener that is called when the dialog is dismissed
     * @return The listener
     */
    protected abstract DismissListener getDismissListener();

    /**
     * Creates the argument bundle for the dialog with a composite appointment object
     * @param compositeAppts The composite appointment object
     */
    protected static Bundle createArguments(Appointment compositeAppts)
    {
        Bundle args = new Bundle();
        args.putParcelable(COMPOSITEAPPTS, compositeAppts);
        // The appointment is stored under the private key that onCreateDialog reads back; a null
        // appointment yields a reset selection.
        return args;
    }

    private void applyBrandedColors()
    {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme == null)
        {
            // With no organization theme the layout's default colors are kept.
            return;
        }

        // Header Text Color
        titleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        subtitleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));

        // Tint Color
        closeButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    /**
     * Resets the appointment selections to match the default configuration as defined by the view model
     */
    public void resetSelection()
    {
        viewModel.resetSelection();
    }

    /**
     * Provides control for programmatically making appointment selections
     * @param compositeAppointments The appointment to select
     */
    public void selectAppointment(Appointment compositeAppointments)
    {
        viewModel.selectAppointment(compositeAppointments);
    }

    /**
     * Creates view that is used for each row in the Appointment Selection Dialog.
     * @param rowViewModel view model used to drive the row view
     * @return The view created for each of the rows
     */
    protected abstract View createRowView(RowViewModelType rowViewModel);

    /**
     * Clears earlier bindings first so rebinding never leaves two listeners updating the same
     * views.
     */
    protected void bindViewModel(ViewModelType viewModel)
    {
        PEBindingManager.removeBindingsFromObserver(this);

        // bindAndFire delivers the current row item immediately, filling the dialog without
        // waiting for a change.
        viewModel.rowItem.bindAndFire(this, new AppointmentSelectionRowsListener(this));
    }
}
