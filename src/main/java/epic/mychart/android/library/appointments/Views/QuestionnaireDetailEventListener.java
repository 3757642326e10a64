package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.details.AppointmentDetailPresenter;

/**
 * The event listener implementation used to listen for organization selects and
 * forward the events to the listener of a {@link OrganizationSelectFragment}.
 */
class QuestionnaireDetailEventListener implements IPEEventInfoListener<OrganizationSelectFragment, AppointmentDetailPresenter.OrganizationEvent> {
    /**
     * The {@link OrganizationSelectFragment}.
     */
    final OrganizationSelectFragment fragment;

    /**
     * Creates a new listener instance.
     * @param fragment The instance of the {@link OrganizationSelectFragment}.
     */
    QuestionnaireDetailEventListener(OrganizationSelectFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Notifies the listener when an organization was selected.
     * @param questionnaireFragment The {@link OrganizationSelectFragment}.
     * @param data The {@link epic.mychart.android.library.appointments.details.AppointmentDetailPresenter.OrganizationEvent} that contains information about the organization
     */
    @Override
    public void onEvent(OrganizationSelectFragment questionnaireFragment, AppointmentDetailPresenter.OrganizationEvent data) {
        // Forwards the selection only when a listener is set and the event has a query that is not
        // blank. Otherwise the event is dropped.
        if (fragment.listener != null && !(data == null || StringUtils.isNullOrWhiteSpace(data.feid))) {
            fragment.listener.onOrganizationSelected(data.feid, data.organization);
        }
    }
}
