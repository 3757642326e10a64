/*
 * Shows a standalone wait-list offer: a prompt, the offered appointment's details, and accept and
 * decline buttons. setViewModel fills the prompt, shows or hides the details view, then builds the
 * spoken descriptions. When there is an offer, those descriptions are composed from the details
 * view's getters, so they must be built after that view receives the offer. Each constructor runs
 * initViews, which inflates the layout, wires both buttons once and applies the theme's warning
 * color to the prompt.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.details.LinkedOfferViewModel;
import epic.mychart.android.library.appointments.details.StandAloneOfferViewModel;
import epic.mychart.android.library.utilities.ViewTextUtil;

public class StandAloneOfferView extends FrameLayout implements ItemBindable {
    private TextView promptLabel;
    private WaitListAppointmentInfoView offeredAppointmentInfoView;
    private Button acceptButton;
    private Button declineButton;
    /**
     * Holds the model from the last accepted bind; other AppointmentItemViewModel types leave it
     * unchanged.
     */
    StandAloneOfferViewModel viewModel;

    public StandAloneOfferView(Context context) {
        super(context);
        initViews();
    }

    public StandAloneOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StandAloneOfferView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void setupAccessibility(String promptMessage) {
        //Add the prompt message and appointment details to the rootView content description
        StringBuilder rootDescription = new StringBuilder();
        // The month and day texts are joined with no separator. For example, month text "MAR" and
        // day text "5" give "MAR5" as the date argument.
        rootDescription.append(getContext().getString(R.string.wp_appointment_acc_fast_pass_new_offer,
                offeredAppointmentInfoView.getVisitName(),
                offeredAppointmentInfoView.getDateView().getMonthText() + offeredAppointmentInfoView.getDateView().getDayText(),
                offeredAppointmentInfoView.getTime(),
                offeredAppointmentInfoView.getProviderName(),
                offeredAppointmentInfoView.getDepartmentName()));

        // The prompt goes after the appointment details, so it is read after them.
        rootDescription.append(promptMessage);

        // The description goes on the view returned by getRootView, the top of this view's
        // hierarchy, rather than on this view.
        getRootView().setContentDescription(rootDescription);

        String contentDescription = getContext().getString(R.string.wp_appointment_acc_standalone_fast_pass_offer_decline_button,
                offeredAppointmentInfoView.getDateView().getMonthText() + offeredAppointmentInfoView.getDateView().getDayText(),
                offeredAppointmentInfoView.getTime(),
                offeredAppointmentInfoView.getProviderName(),
                offeredAppointmentInfoView.getDepartmentName());
        // Both buttons are described with the same date, time, provider and department, but from
        // different string resources.
        declineButton.setContentDescription(contentDescription);

        contentDescription = getContext().getString(R.string.wp_appointment_acc_shared_fast_pass_offer_accept_button,
                offeredAppointmentInfoView.getDateView().getMonthText() + offeredAppointmentInfoView.getDateView().getDayText(),
                offeredAppointmentInfoView.getTime(),
                offeredAppointmentInfoView.getProviderName(),
                offeredAppointmentInfoView.getDepartmentName());
        acceptButton.setContentDescription(contentDescription);
    }

    @Override
    public void setViewModel(AppointmentItemViewModel viewModel) {
        if (!(viewModel instanceof StandAloneOfferViewModel)) {
            // Other model types are ignored, and the previous prompt and descriptions stay in
            // place.
            return;
        }

        this.viewModel = (StandAloneOfferViewModel)viewModel;

        ViewTextUtil.setText(promptLabel, this.viewModel.getPromptText(getContext()));
        LinkedOfferViewModel offerViewModel = this.viewModel.getOfferViewModel();

        // With no offer the info view is hidden, and the spoken descriptions carry only the
        // prompt, since the info view still holds whatever it last showed.
        if (offerViewModel == null) {
            offeredAppointmentInfoView.setVisibility(GONE);
            getRootView().setContentDescription(this.viewModel.getAccessibilityPrompt(getContext()));
            declineButton.setContentDescription(null);
            acceptButton.setContentDescription(null);
        } else {
            offeredAppointmentInfoView.setVisibility(VISIBLE);
            // The model must be set before setupAccessibility, which reads the visit name, date,
            // time, provider and department back from this view.
            offeredAppointmentInfoView.setViewModel(offerViewModel);
            setupAccessibility(this.viewModel.getAccessibilityPrompt(getContext()));
        }
    }

    /**
     * Initializes the child views.
     */
    private void initViews() {
        // A layout inflated with no parent has no layout parameters applied to its root, so it is
        // added with explicit MATCH_PARENT parameters.
        View view = inflate(getContext(), R.layout.wp_standalone_offer_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        promptLabel = (TextView) view.findViewById(R.id.wp_wait_list_offer_prompt_label);
        offeredAppointmentInfoView = (WaitListAppointmentInfoView) view.findViewById(R.id.wp_offered_appointment_info_view);
        acceptButton = (Button) view.findViewById(R.id.wp_accept_offer_text_view_button);
        declineButton = (Button) view.findViewById(R.id.wp_decline_offer_text_view_button);

        view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        // The details view and its children are hidden from accessibility, so its content is heard
        // only through the composed root description.
        offeredAppointmentInfoView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // The click listeners are attached once here, with this view, not on each bind.
        acceptButton.setOnClickListener(new AcceptOfferClickListener(this));
        declineButton.setOnClickListener(new DeclineOfferClickListener(this));

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // Without an organization theme, the prompt keeps its layout background.
            promptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }
}
