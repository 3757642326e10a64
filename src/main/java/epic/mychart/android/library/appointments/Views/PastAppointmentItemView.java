/*
 * Shows one past appointment row. setViewModel fills the date, the labels and the external-data
 * icon from a PastAppointmentViewModel, binds the unread status to a listener, and decides which
 * of the notes button, the after-visit-summary button and the spacer between them are visible.
 * Each constructor runs initViews first, because setViewModel and updateExternalIcon use the child
 * views it looks up. Each bind clears earlier bindings and rebuilds the icon row, so the same view
 * can be bound again to another model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.details.PastAppointmentViewModel;
import epic.mychart.android.library.common.viewmodels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;
import epic.mychart.android.library.utilities.ViewTextUtil;

public class PastAppointmentItemView extends FrameLayout implements ItemBindable {
    View unreadAccessibilityView;
    private DateView dateView;
    TextView visitNameLabel;
    TextView dischargeDateLabel;
    TextView providerExternalLabel;
    TextView departmentLabel;
    private LinearLayout iconLayout;
    private LinearLayout clickableView;
    HorizontalIconTextButton notesButton;
    HorizontalIconTextButton avsButton;
    private View buttonSpacer;
    /**
     * Holds the model from the last accepted bind; it is set only when setViewModel receives a
     * PastAppointmentViewModel.
     */
    PastAppointmentViewModel viewModel;

    public PastAppointmentItemView(Context context) {
        super(context);
        initViews();
    }

    public PastAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PastAppointmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void setViewModel(final AppointmentItemViewModel viewModel) {
        // Any other AppointmentItemViewModel type is ignored, and the view keeps showing its
        // previous model and bindings.
        if (!(viewModel instanceof PastAppointmentViewModel)) {
            return;
        }
        this.viewModel = (PastAppointmentViewModel) viewModel;
        // Bindings this view holds are cleared before new ones are made, so a rebound view stops
        // reacting to the previous model's unread status.
        PEBindingManager.removeBindingsFromObserver(this);
        final Context context = getContext();

        DateViewModel dateViewModel = this.viewModel.getDateViewModel();
        if (dateViewModel == null) {
            // INVISIBLE rather than GONE keeps the date view's space in the layout, so the labels
            // stay where they would be if a date were shown.
            dateView.setVisibility(INVISIBLE);
        } else {
            dateView.setVisibility(VISIBLE);
            dateView.setViewModel(dateViewModel);
        }

        ViewTextUtil.setText(visitNameLabel, this.viewModel.getVisitName(context));
        ViewTextUtil.setText(dischargeDateLabel, this.viewModel.getDischargeDate(context));
        String providerExternal = this.viewModel.getProviderText(context);
        ViewTextUtil.setText(providerExternalLabel, providerExternal);
        String department = this.viewModel.getDepartmentText(context);
        ViewTextUtil.setText(departmentLabel, department);

        // This runs on every bind and empties the icon row first, so repeated binds never stack
        // icons.
        updateExternalIcon(this.viewModel);

        // The unread state is bound rather than set once, so later changes to it reach this row
        // through the listener.
        this.viewModel.getUnreadStatus().bindAndFire(this, new PastAppointmentUnreadListener(this, context));

        if (this.viewModel.hasNoteOrAvs()) { // If there is a Visit Note or AVS
            // The row itself is clickable only when there is a note or summary. Otherwise the
            // listener is cleared below, which matters when this view was bound before.
            clickableView.setOnClickListener(new PastAppointmentClickListener(this));

            // If an AVS is present, show the AVS Button
            if (this.viewModel.hasAvs()) {
                avsButton.setVisibility(VISIBLE);
                // The spacer is shown here, but the notes branch hides it again if there is no
                // note, so it ends visible only when both buttons are. With an AVS and no note the
                // spacer is GONE, with a note and no AVS it is GONE, and with both it is VISIBLE.
                // This check must therefore stay before the notes check.
                buttonSpacer.setVisibility(VISIBLE);
                avsButton.setViewModel(this.viewModel.getAvsButtonViewModel());
                avsButton.setOnClickListener(new AvsButtonClickListener(this));
            } else {
                avsButton.setVisibility(GONE);
                buttonSpacer.setVisibility(GONE);
            }

            // If a Visit Note is present, show the Notes button
            if (this.viewModel.hasVisitNote()) {
                notesButton.setVisibility(VISIBLE);
                notesButton.setViewModel(this.viewModel.getNotesButtonViewModel());
                notesButton.setOnClickListener(new NotesButtonClickListener(this));
            } else {
                notesButton.setVisibility(GONE);
                // Hiding the spacer here overrides the AVS branch, which may have just shown it.
                buttonSpacer.setVisibility(GONE);
            }
        } else { // If there is no content, disable all buttons.
            // Passing null removes any click listener left from an earlier bind.
            clickableView.setOnClickListener(null);
            notesButton.setVisibility(GONE);
            avsButton.setVisibility(GONE);
            buttonSpacer.setVisibility(GONE);
        }
    }

    private void initViews() {
        // With this view as the root, the layout is attached to it and the returned view is this
        // view, so the lookups below search its children.
        View view = inflate(getContext(), R.layout.wp_apt_item_simple_past, this);

        unreadAccessibilityView = view.findViewById(R.id.wp_unread_accessibility_view);
        dateView = (DateView) view.findViewById(R.id.wp_past_appointment_date_view);
        visitNameLabel = (TextView) view.findViewById(R.id.wp_appointment_visit_name_label);
        providerExternalLabel = (TextView) view.findViewById(R.id.wp_provider_external_label);
        departmentLabel = (TextView) view.findViewById(R.id.wp_department_label);
        iconLayout = (LinearLayout) view.findViewById(R.id.wp_appointment_icon_linear_layout);
        clickableView = (LinearLayout) view.findViewById(R.id.wp_past_appointment_clickable_view);
        dischargeDateLabel = (TextView) view.findViewById(R.id.wp_appointment_discharge_date_label);
        notesButton = (HorizontalIconTextButton) view.findViewById(R.id.wp_past_appointment_notes_icon_text_button);
        avsButton = (HorizontalIconTextButton) view.findViewById(R.id.wp_past_appointment_avs_icon_text_button);
        buttonSpacer = view.findViewById(R.id.wp_button_spacer_middle);

        // Without a theme for the current organization, the background stays whatever the layout
        // gives.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private void addIconView(int imageRes, int dimenRes) {
        ImageView iconView = new ImageView(getContext());
        // The dimension is a float in pixels, and rounding it gives the side of the square icon. A
        // weight of 0 keeps the icon at that fixed size in the row.
        int size = Math.round(getContext().getResources().getDimension(dimenRes));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size, 0.0F);

        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));
        iconView.setLayoutParams(layoutParams);
        iconView.setImageResource(imageRes);
        iconView.setPadding(padding, padding, padding, padding);
        // The icon is made clickable and given a spoken label, so it is an accessible target of
        // its own, handled by ExternalIconClickListener.
        iconView.setClickable(true);
        iconView.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        iconView.setOnClickListener(new ExternalIconClickListener(this));

        iconLayout.addView(iconView);
    }

    private void updateExternalIcon(PastAppointmentViewModel viewModel) {
        // Icons from the previous bind are removed before at most one is added for external data.
        iconLayout.removeAllViews();
        if (viewModel.isExternal()) {
            addIconView(R.drawable.wp_external_data, R.dimen.wp_external_image_medium_size);
        }
    }
}
