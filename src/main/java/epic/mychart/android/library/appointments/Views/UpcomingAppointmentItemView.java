/*
 * Builds one row of an upcoming-appointment list from a view model. The row holds a date, provider
 * image, title and time labels, location text, status icons, check-in and cancel buttons, and an
 * embedded arrival panel. setViewModel sets most content once per call, while the arrival state
 * stays bound so later changes reach the row through a listener. Each label group shares one style
 * in which the first visible label is promoted to title style, and containers collapse when all
 * their contents are hidden. The icon column is rebuilt from empty on each call, so a reused row
 * never keeps icons from its previous model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.details.UpcomingAppointmentViewModel;
import epic.mychart.android.library.common.viewmodels.DateViewModel;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ProviderImage;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.Date;

public class UpcomingAppointmentItemView extends FrameLayout implements ItemBindable {

    private DateView dateView;

    private ProviderImageView providerImage;
    private TextView visitTitleLabel;
    private TextView startDateLabel;

    private LinearLayout middleLabelGroup;

    private TextView startTimeLabel;

    private TextView arrivalTimeLabel;
    private TextView durationLabel;
    private TextView procedureCountLabel;

    private TextView providerLabel;
    private TextView departmentLabel;
    private TextView locationLabel;
    private TextView arrivalLocationLabel;
    private TextView departmentAddressLabel;

    private LinearLayout iconLinearLayout;

    private ImageView evisitIcon;

    private LinearLayout bottomButtonsContainer;
    private HorizontalIconTextButton cancelButton;
    private HorizontalIconTextButton echeckinButton;

    private View cancelTopSeparator;
    private View echeckinTopSeparator;

    /**
     * Holds the arrival panel created in initView; like arrivalView and viewModel, it is
     * package-private so other classes in this package can reach it.
     */
    LinearLayout userArrivalGroup;

    UpcomingAppointmentViewModel viewModel;
    UpcomingAppointmentArrivalView arrivalView;

    public UpcomingAppointmentItemView(Context context) {
        super(context);
        initView();
    }

    public UpcomingAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UpcomingAppointmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setViewModel(AppointmentItemViewModel viewModel) {
        // Any other item view model type, or null, returns early and leaves the row showing its
        // previous content.
        if (!(viewModel instanceof UpcomingAppointmentViewModel)) {
            return;
        }

        this.viewModel = (UpcomingAppointmentViewModel) viewModel;

        Context context = getContext();

        // A recycled row first drops the bindings of the view model it showed before, so only this
        // one's arrival state reaches it.
        PEBindingManager.removeBindingsFromObserver(this);
        this.viewModel.arrivalState.bindAndFire(this, new UpcomingAppointmentItemListener(this));

        DateViewModel dateVM = this.viewModel.getDateViewModel();
        // With no date, the date view gets a placeholder model built from the current time, which
        // replaces any date a reused row showed. It is made invisible rather than gone, so the row
        // keeps the date column's space.
        if (dateVM == null) {
            dateView.setViewModel(new DateViewModel(new Date(), null));
            dateView.setVisibility(INVISIBLE);
         } else {
            dateView.setVisibility(VISIBLE);
            dateView.setViewModel(dateVM);
        }

        String providerName = this.viewModel.getProviderName(context);
        ProviderImage providerImg = this.viewModel.getProviderImage();
        // A missing image hides the image view entirely, while the provider name can still appear
        // in the provider label set below.
        if (providerImg != null) {
            providerImage.setImage(providerImg, providerName);
            providerImage.setVisibility(VISIBLE);
        } else {
            providerImage.setVisibility(GONE);
        }

        ViewTextUtil.setTextAndVisibility(visitTitleLabel, this.viewModel.getVisitTitle(context));
        ViewTextUtil.setTextAndVisibility(startDateLabel, this.viewModel.getStartDateText(context));
        // Styling runs after the texts are set, because the choice depends on which labels are
        // visible after setTextAndVisibility; if the title label is not visible, the start date
        // label gets the title style.
        setLabelGroupStyling(new TextView[] { visitTitleLabel, startDateLabel });

        ViewTextUtil.setTextAndVisibility(arrivalTimeLabel, this.viewModel.getArrivalTimeText(context));
        ViewTextUtil.setTextAndVisibility(startTimeLabel, this.viewModel.getStartTimeText(context));
        ViewTextUtil.setTextAndVisibility(procedureCountLabel, this.viewModel.getProcedureCountText(context));
        ViewTextUtil.setTextAndVisibility(durationLabel, this.viewModel.getDurationText(context));
        setLabelGroupStyling(new TextView[] { arrivalTimeLabel, startTimeLabel, procedureCountLabel, durationLabel });

        TextView[] visibilityGroup = {
                arrivalTimeLabel,
                startTimeLabel,
                procedureCountLabel,
                durationLabel};

        setLabelGroupStyling(visibilityGroup);

        // The middle group hides only when none of the four time labels is visible and the
        // provider name is null or empty, so a provider name alone keeps it shown.
        if (!hasVisibleView(visibilityGroup) && StringUtil.isNullOrEmpty(providerName)) {
            middleLabelGroup.setVisibility(GONE);
        } else {
            middleLabelGroup.setVisibility(VISIBLE);
        }

        ViewTextUtil.setTextAndVisibility(providerLabel, providerName);
        ViewTextUtil.setTextAndVisibility(departmentLabel, this.viewModel.getDepartmentText(context));
        ViewTextUtil.setTextAndVisibility(locationLabel, this.viewModel.getLocationText(context));
        ViewTextUtil.setTextAndVisibility(arrivalLocationLabel, this.viewModel.getArrivalLocationText(context));
        ViewTextUtil.setTextAndVisibility(departmentAddressLabel, this.viewModel.getDepartmentAddressText(context));

        // The location group is styled after all five texts are set, so the first visible one
        // among them is promoted to title style.
        setLabelGroupStyling(new TextView[] { providerLabel, departmentLabel, locationLabel, arrivalLocationLabel, departmentAddressLabel });

        updateIcons(this.viewModel);
        updateBottomButtons(this.viewModel);

        // A selectable row is re-enabled, since a reused row may have been disabled for its
        // previous model; a non-selectable row loses its listener and is disabled.
        if (this.viewModel.isSelectable()) {
            setEnabled(true);
            setOnClickListener(new UpcomingItemClickListener(this));
        } else {
            setOnClickListener(null);
            setEnabled(false);
        }
    }

    /**
     * Inflates with this frame as root and caches every child view once. It then creates the
     * arrival panel in code and places it inside the user-arrival group at full width.
     */
    private void initView() {
        View view = inflate(getContext(), R.layout.wp_appointment_list_upcoming_item_view, this);

        userArrivalGroup = view.findViewById(R.id.wp_user_initiated_arrival_group);
        dateView = view.findViewById(R.id.wp_upcoming_appointment_item_date_view);
        providerImage = view.findViewById(R.id.wp_provider_image);
        visitTitleLabel = view.findViewById(R.id.wp_appointment_visit_title);
        startDateLabel = view.findViewById(R.id.wp_appointment_start_date_label);
        startTimeLabel = view.findViewById(R.id.wp_appointment_start_time_label);
        middleLabelGroup = view.findViewById(R.id.wp_middle_label_group);
        arrivalTimeLabel = view.findViewById(R.id.wp_appointment_arrival_time_label);
        durationLabel = view.findViewById(R.id.wp_appointment_duration_label);
        procedureCountLabel = view.findViewById(R.id.wp_appointment_number_upcoming_procedures);
        providerLabel = view.findViewById(R.id.wp_provider_label);
        departmentLabel = view.findViewById(R.id.wp_department_label);
        locationLabel = view.findViewById(R.id.wp_location_label);
        arrivalLocationLabel = view.findViewById(R.id.wp_appointment_arrival_location_label);
        iconLinearLayout = view.findViewById(R.id.wp_appointment_icon_linear_layout);
        bottomButtonsContainer = view.findViewById(R.id.wp_bottom_buttons_container);
        cancelButton = view.findViewById(R.id.wp_appointment_cancel_icon_text_button);
        echeckinButton = view.findViewById(R.id.wp_appointment_echeckin_icon_text_button);
        departmentAddressLabel = view.findViewById(R.id.wp_appointment_department_address_label);
        cancelTopSeparator = view.findViewById(R.id.wp_cancel_button_top_separator);
        echeckinTopSeparator = view.findViewById(R.id.wp_echeckin_button_top_separator);
        evisitIcon = view.findViewById(R.id.wp_upcoming_appointment_item_evisit_icon);

        arrivalView = new UpcomingAppointmentArrivalView(getContext());
        arrivalView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        userArrivalGroup.addView(arrivalView);
    }

    /**
     * Rebuilds the icon column from empty in a fixed order: video or disabled video, barcode,
     * external, geo-monitored. The column is hidden when none of these apply; for example, a video
     * visit with a barcode gets two icons and a visible column.
     */
    private void updateIcons(UpcomingAppointmentViewModel viewModel) {
        iconLinearLayout.removeAllViews();

        boolean hasIcon = false;
        // Add video visit icon to linear layout
        if (viewModel.isVideoVisit()) {
            addIconView(R.drawable.wp_video_visit_list, false);
            hasIcon = true;
        } else if (viewModel.hasDisabledVideoVisit()) {
            addIconView(R.drawable.wp_video_visit_list_disabled, false);
            hasIcon = true;
        }

        // Add 2D barcode icon to linear layout
        if (viewModel.hasBarcode()) {
            addIconView(R.drawable.wp_icon_2d_barcode, false);
            hasIcon = true;
        }

        // Add external communities icon to linear layout
        if (viewModel.isExternal()) {
            addIconViewWithSize(R.drawable.wp_external_data, R.dimen.wp_external_image_medium_size);
            hasIcon = true;
        }

        // Only the geo-monitored icon is tinted, and its animated drawable is started inside
        // addIconView.
        if (viewModel.isGeoMonitored(getContext())) {
            addIconView(R.drawable.wp_icon_geo_monitored_active_animated, true);
            hasIcon = true;
        }

        iconLinearLayout.setVisibility(hasIcon ? VISIBLE : GONE);

        // evisit icon
        boolean hasEvisitIcon = viewModel.isEVisit();
        evisitIcon.setVisibility(hasEvisitIcon ? VISIBLE : GONE);
    }

    /**
     * Creates a wrap-content image with even cell padding, tints it when asked, starts it if its
     * drawable is animatable, then appends it to the icon column.
     */
    private void addIconView(int resId, boolean shouldColorize){
        ImageView iconView = new ImageView(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 0);

        // getDimension returns pixels as a float; rounding gives the integer that setPadding
        // needs.
        int paddingInPixel = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));

        iconView.setLayoutParams(params);
        iconView.setImageResource(resId);
        iconView.setPadding(paddingInPixel, paddingInPixel, paddingInPixel, paddingInPixel);

        if (shouldColorize) {
            UiUtil.colorifyDrawable(getContext(), iconView.getDrawable());
        }

        // Checking isRunning first leaves an animation that is already running untouched.
        if (iconView.getDrawable() instanceof Animatable) {
            Animatable anim = (Animatable) iconView.getDrawable();
            if (!anim.isRunning()) {
                anim.start();
            }
        }

        iconLinearLayout.addView(iconView);
    }

    /**
     * Creates a fixed-size square icon for external data. It is clickable, has its own content
     * description, and hands clicks to a listener that holds this row.
     */
    private void addIconViewWithSize(int resId, int sizeRes){
        ImageView iconView = new ImageView(getContext());

        int iconSize = Math.round(getContext().getResources().getDimension(sizeRes));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize, 0);

        int marginInPixel = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin_half));

        // A top margin separates this icon from icons added before it, and as the first icon it
        // gets none; for example, after a barcode icon it is pushed down by the
        // wp_general_margin_half dimension.
        if (iconLinearLayout.getChildCount() != 0) {
            params.topMargin = marginInPixel;
        }

        iconView.setLayoutParams(params);
        iconView.setImageResource(resId);

        int paddingInPixel = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));
        iconView.setPadding(paddingInPixel, paddingInPixel, paddingInPixel, paddingInPixel);

        iconView.setClickable(true);
        iconView.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        iconView.setOnClickListener(new ExternalDataIconClickListener(this));

        iconLinearLayout.addView(iconView);
    }

    /**
     * Shows the check-in and cancel buttons, each with its top separator, according to the model's
     * permissions, and hides the whole container when neither applies.
     */
    private void updateBottomButtons(UpcomingAppointmentViewModel viewModel) {
        boolean hasCheckInButton = viewModel.canCheckIn();
        boolean hasCancelButton = viewModel.canCancel();

        // When both are absent, the individual buttons keep their earlier visibility, which has no
        // effect while their container is gone.
        if (!hasCheckInButton && !hasCancelButton) {
            bottomButtonsContainer.setVisibility(View.GONE);
        } else {
            bottomButtonsContainer.setVisibility(VISIBLE);

            if (hasCheckInButton) {
                echeckinButton.setVisibility(VISIBLE);
                echeckinTopSeparator.setVisibility(VISIBLE);
                // The button's model and a fresh listener holding this row are set on every bind,
                // so a reused row reflects the current model.
                echeckinButton.setViewModel(viewModel.getCheckInButtonViewModel());
                echeckinButton.setOnClickListener(new UpcomingCheckInClickListener(this));
            } else {
                echeckinTopSeparator.setVisibility(View.GONE);
                echeckinButton.setVisibility(View.GONE);
            }

            if (hasCancelButton) {
                cancelButton.setVisibility(VISIBLE);
                cancelTopSeparator.setVisibility(VISIBLE);
                cancelButton.setViewModel(viewModel.getCancelButtonViewModel());
                cancelButton.setOnClickListener(new UpcomingCancelClickListener(this));
            } else {
                cancelButton.setVisibility(View.GONE);
                cancelTopSeparator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets every label to secondary callout style, then gives title style to the first visible
     * one; if none is visible, all stay secondary. For example, with the arrival time hidden and
     * the start time visible, the start time becomes the title.
     */
    private void setLabelGroupStyling(TextView[] labelGroup) {
        for (TextView label : labelGroup) {
            // The reset pass is needed because a reused row may have promoted a different label
            // the last time it was bound.
            label.setTextAppearance(getContext(), R.style.WP_Text_Callout_Secondary);
        }

        // Change the first visible label to the title style
        for (TextView label : labelGroup) {
            if (label.getVisibility() == VISIBLE) {
                label.setTextAppearance(getContext(), R.style.WP_Text_Title3);
                break;
            }
        }
    }

    /**
     * Returns true as soon as one non-null label is visible; a null array, or one holding only
     * null or hidden labels, gives false.
     */
    private boolean hasVisibleView(TextView[] labelGroup) {
        if (labelGroup == null) {
            return false;
        }

        for (TextView label : labelGroup) {
            if (label != null && label.getVisibility() == VISIBLE) {
                return true;
            }
        }

        return false;
    }
}
