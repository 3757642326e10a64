package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.details.FutureAppointmentViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * View for a future appointment.
 */
public class FutureAppointmentItemView extends FrameLayout implements ItemBindable {
    /**
     * Package-visible, so the click listeners created here receive this view.
     */
    FutureAppointmentViewModel viewModel;
    private LinearLayout iconLayout;
    private CardView cardView;
    private DateView dateView;
    private TextView visitTitleLabel;
    private TextView providerNameLabel;
    private TextView departmentNameLabel;
    private TextView locationNameLabel;
    private TextView arriveTimeLabel;
    private TextView startTimeLabel;

    /**
     * Constructor for {@code FutureAppointmentItemView}.
     * Sets up all the view objects and initializes them for use.
     */
    public FutureAppointmentItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Constructor for {@code FutureAppointmentItemView}.
     * Sets up all the view objects and initializes them for use.
     */
    public FutureAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Constructor for {@code FutureAppointmentItemView}.
     * Sets up all the view objects and initializes them for use.
     */
    public FutureAppointmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    //region ItemBindable Methods
    @Override
    public void setViewModel(AppointmentItemViewModel viewModel) {
        // Any other view model type is ignored, and the view keeps its previous contents.
        if (viewModel instanceof FutureAppointmentViewModel) {
            this.viewModel = (FutureAppointmentViewModel)viewModel;
            Context context = getContext();

            // Set values.
            if (this.viewModel.getDateViewModel() != null) {
                dateView.setViewModel(this.viewModel.getDateViewModel());
                dateView.setVisibility(View.VISIBLE);
            }
            else {
                dateView.setVisibility(View.INVISIBLE);
            }
            ViewTextUtil.setText(visitTitleLabel, this.viewModel.getVisitTitle(getContext()));
            ViewTextUtil.setText(providerNameLabel, this.viewModel.getProviderName(context));
            ViewTextUtil.setText(departmentNameLabel, this.viewModel.getDepartmentName(context));
            ViewTextUtil.setText(locationNameLabel, this.viewModel.getLocationName(context));
            ViewTextUtil.setText(arriveTimeLabel, this.viewModel.getArrivalTime(getContext()));
            ViewTextUtil.setText(startTimeLabel, this.viewModel.getStartTime(getContext()));
            // Icons are rebuilt from scratch on every bind, so a recycled row never keeps stale
            // icons.
            updateIcons(this.viewModel);

            // Set onClick based upon enabled state.
            if (this.viewModel.isEnabled()) {
                cardView.setEnabled(true);
                cardView.setOnClickListener(new FutureAppointmentCardClickListener(this));
            }
            else {
                cardView.setOnClickListener(null);
                cardView.setEnabled(false);
            }
        }
    }
    //endregion

    /**
     * Initializes the views.
     */
    private void initViews() {
        // Set up cell UI
        View li = inflate(getContext(), R.layout.wp_apt_item_simple_future, this);
        // The layout is inflated into this view, so each lookup finds the single child with that
        // id.
        cardView = (CardView)li.findViewById(R.id.wp_future_appointment_card_view);
        dateView = (DateView)li.findViewById(R.id.wp_future_appointment_date_view);
        visitTitleLabel = (TextView)li.findViewById(R.id.wp_appointment_visit_title);

        // Set up the detail labels.
        providerNameLabel = (TextView)li.findViewById(R.id.wp_provider_name_label);
        departmentNameLabel = (TextView)li.findViewById(R.id.wp_department_name_label);
        locationNameLabel = (TextView)li.findViewById(R.id.wp_location_name_label);
        arriveTimeLabel = (TextView)li.findViewById(R.id.wp_arrive_time_label);
        startTimeLabel = (TextView)li.findViewById(R.id.wp_start_time_label);

        // Set up the icon layout.
        iconLayout = (LinearLayout)li.findViewById(R.id.wp_appointment_icon_linear_layout);

        // Set the background color based on the current organization's theme
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no organization theme, the layout's own background is kept.
        if (theme != null) {
            int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Sets up the icons.
     *
     * @param vm The view model that contains the appointment details.
     */
    private void updateIcons(FutureAppointmentViewModel vm) {
        // Remove any current icons.
        iconLayout.removeAllViews();

        // Add video visit icon (different icon for enabled and disabled).
        if (vm.showVideoVisitIcon()) {
            addIcon(R.drawable.wp_video_visit_list);
        }
        else if (vm.showDisabledVideoVisitIcon()) {
            addIcon(R.drawable.wp_video_visit_list_disabled);
        }

        // Add E-Checkin Icon.
        if (vm.showECheckInIcon()) {
            addIcon(R.drawable.wp_icon_2d_barcode);
        }

        // External Data Icon.
        if (vm.isExternal()) {
            // The external icon is added last and has its own size. Its top margin depends on what
            // was added before it.
            addIconWithSize(R.drawable.wp_external_data, R.dimen.wp_external_image_medium_size);
        }
    }

    /**
     * Adds an icon to the icon layout.
     *
     * @param resId Id of the icon.
     */
    private void addIcon(int resId) {
        // Create new Image and layout params.
        ImageView newIcon = new ImageView(getContext());
        // Weight 0 keeps the icons at their natural size and does not stretch them in the layout.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        float dp8 = getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding);
        // The dimension is rounded to whole pixels, because padding takes ints.
        int celliconPadding = Math.round(dp8);

        // Set layout params.
        newIcon.setLayoutParams(layoutParams);
        newIcon.setImageResource(resId);
        newIcon.setPadding(celliconPadding, celliconPadding, celliconPadding, celliconPadding);

        // Add the new icon.
        iconLayout.addView(newIcon);
    }

    /**
     * Adds a clickable icon of the given size to the icon layout.
     *
     * @param resId Id of the icon.
     * @param size Dimension resource id of the icon size.
     */
    private void addIconWithSize(int resId, int size) {
        // Create new Image and layout params.
        ImageView newIcon = new ImageView(getContext());
        // size is a dimension resource id, not pixels. It is resolved and rounded here.
        float dp24 = getContext().getResources().getDimension(size);
        int imageSize = Math.round(dp24);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize, 0);

        float dp4 = getContext().getResources().getDimension(R.dimen.wp_general_margin_half);
        int marginPadding = Math.round(dp4);
        // The top margin applies only when an icon already sits above, so a lone icon has no gap.
        if (iconLayout.getChildCount() != 0) {
            layoutParams.topMargin = marginPadding;
        }

        // Set layout params.
        newIcon.setLayoutParams(layoutParams);
        newIcon.setImageResource(resId);
        float dp8 = getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding);
        int celliconPadding = Math.round(dp8);
        newIcon.setPadding(celliconPadding, celliconPadding, celliconPadding, celliconPadding);

        // Set the onClick.
        newIcon.setClickable(true);
        newIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        newIcon.setOnClickListener(new ExternalDataIconClickListener(this));

        // Add the new icon.
        iconLayout.addView(newIcon);
    }
}
