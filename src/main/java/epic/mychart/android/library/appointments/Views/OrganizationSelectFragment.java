package epic.mychart.android.library.appointments.Views;

import android.view.View;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.details.QuestionnaireFragmentViewModel;
import epic.mychart.android.library.appointments.details.QuestionnaireViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The dialog fragment for showing Questionnaire details.
 * Forwards organization selections to the {@link OrganizationSelectListener}.
 */
public class OrganizationSelectFragment extends AppointmentSelectionDialog<QuestionnaireViewModel, QuestionnaireFragmentViewModel> {
    /**
     * Constructs a new instance of the {@link OrganizationSelectFragment}.
     * @param appointment The {@link Appointment}.
     * @param listener The {@link OrganizationSelectListener}.
     * @return The {@link OrganizationSelectFragment}
     */
    public static OrganizationSelectFragment newInstance(Appointment appointment, OrganizationSelectListener listener) {
        OrganizationSelectFragment fragment = new OrganizationSelectFragment();
        fragment.setArguments(createArguments(appointment));
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Can be null. The event listener and the dismiss path both receive it as is.
     */
    OrganizationSelectListener listener;

    /**
     * Default constructor. To create a full {@link OrganizationSelectFragment}
     * see the {@link OrganizationSelectFragment#newInstance(Appointment, OrganizationSelectListener)} method
     */
    public OrganizationSelectFragment() {
        super(new QuestionnaireFragmentViewModel());
    }

    /**
     * Sets the organization select listener.
     * @param listener The {@link OrganizationSelectListener}.
     */
    public void setListener(OrganizationSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindViewModel(QuestionnaireFragmentViewModel viewModel) {
        super.bindViewModel(viewModel);
        // Organization selections reach the listener through this binding. The event listener
        // checks for a null listener.
        viewModel.organizationSelectedEvent.bind(this, new QuestionnaireDetailEventListener(this));
    }

    @Override
    protected DismissListener getDismissListener() {
        // The listener handles dismissal too, because OrganizationSelectListener extends
        // DismissListener.
        return listener;
    }

    @Override
    protected View createRowView(QuestionnaireViewModel viewModel) {
        QuestionnaireDetailView rowView = new QuestionnaireDetailView(getContext());
        rowView.setViewModel(viewModel);
        return rowView;
    }

    /**
     * An interface for selecting an organization, inherits from the dismiss listener.
     */
    public interface OrganizationSelectListener extends DismissListener {
        /**
         * Notifies the listener when an organization was selected for a Questionnaire.
         * @param query The query of the selection.
         * @param organizationInfo Information about the organization.
         */
        void onOrganizationSelected(String query, OrganizationInfo organizationInfo);
    }
}
