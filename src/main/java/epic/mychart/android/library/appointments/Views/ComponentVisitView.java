package epic.mychart.android.library.appointments.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.ComponentVisitViewModel;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;

/**
 * Shows details about a visit that is part of a group of visits.
 */
public class ComponentVisitView extends LinearLayout implements AccessibilityManager.AccessibilityStateChangeListener {
    /**
     * Label displaying the title of the visit.
     */
    TextView visitTitleLabel;

    /**
     * Label displaying the primary time of the visit.
     */
    TextView primaryTimeLabel;

    /**
     * Label displaying the secondary time of the visit.
     */
    TextView secondaryTimeLabel;

    /**
     * Label displaying the total visit duration.
     */
    TextView durationLabel;

    /**
     * Button that shows the early arrival reason.
     */
    ImageView earlyArrivalImage;

    /**
     * Parent layout of the content, used to measure the details container.
     */
    private LinearLayout contentContainer;

    /**
     * Container for location and checkin information; this is the view collapsed and expanded when the user taps "Hide/More Details."
     */
    LinearLayout detailsContainer;

    /**
     * The container for the toggleButton.
     */
    LinearLayout toggleContainer;

    /**
     * Toggle button to hide/show the details with animation.
     */
    TextView toggleButton;

    /**
     * Button that adds this visit to the device calendar.
     */
    VerticalIconTextButton calendarButton;

    /**
     * Container view for provider and department details.
     */
    ProviderDepartmentView providerDepartmentView;

    /**
     * The view model for this view.
     */
    ComponentVisitViewModel viewModel;

    /**
     * Whether details are currently expanded.
     */
    boolean detailsExpanded = true;

    /**
     * Default constructor.
     *
     * @param context The context to create the view with.
     */
    public ComponentVisitView(Context context) {
        super(context);
        initViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        // When accessibility turns on, the details are forced open and the toggle hidden; when it
        // turns off, only the toggle's visibility is restored and the details stay as they were.
        if (enabled) {
            resetDetails();
        } else {
            updateToggleVisibility();
        }
    }

    /**
     * Calculates the expected height of the details container if it was not currently expanded.
     *
     * @return The expected height of the expanded details container.
     */
    private int getExpandedHeightDetailsContainer() {
        // This uses the current laid-out width; before the first layout it is 0 and the measured
        // height will not be useful.
        int originalWidth = View.MeasureSpec.makeMeasureSpec(contentContainer.getWidth(), View.MeasureSpec.EXACTLY);

        // Use LayoutParams of width = MATCH_PARENT, height = WRAP_CONTENT if details container LayoutParams are null
        if (detailsContainer.getLayoutParams() == null) {
            detailsContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Measure the full height using the content container's width from above and its padding
        int newParentPadding = 0;
        newParentPadding += contentContainer.getPaddingLeft() + contentContainer.getPaddingRight();

        // Set the width measure spec based on the content container's width spec, its padding and the details container layout params width.
        int widthMeasureSpec = ViewGroup.getChildMeasureSpec(originalWidth, newParentPadding, detailsContainer.getLayoutParams().width);
        // A spec of 0 is UNSPECIFIED with size 0, so the container reports its full content height
        // without a limit.
        int heightMeasureSpec = 0; // The view's intrinsic height.

        // Measuring the view with current constraints to get the full height required to display its contents
        detailsContainer.measure(widthMeasureSpec, heightMeasureSpec);
        return detailsContainer.getMeasuredHeight();
    }

    /**
     * Sets the view model and binds values to this view.
     *
     * @param viewModel The ComponentVisitViewModel to bind to this view.
     */
    public void setViewModel(ComponentVisitViewModel viewModel) {
        this.viewModel = viewModel;

        // Clear bindings.
        PEBindingManager.removeBindingsFromObserver(this);

        // Bind the new ones.
        viewModel.title.bindAndFire(this, new ComponentVisitTitleListener(this));
        viewModel.subtitle.bindAndFire(this, new ComponentVisitSubtitleListener(this));
        viewModel.subtitleAccessibilityText.bindAndFire(this, new ComponentVisitSubtitleAccessibilityListener(this));
        viewModel.date.bindAndFire(this, new ComponentVisitDateListener(this));
        viewModel.location.bindAndFire(this, new ComponentVisitLocationListener(this));
        viewModel.offer.bindAndFire(this, new ComponentVisitOfferListener(this));
        viewModel.badge.bindAndFire(this, new ComponentVisitBadgeListener(this));
        viewModel.detailsToggleVisible.bindAndFire(this, new ComponentVisitDetailsVisibilityListener(this));
        viewModel.subviews.bindAndFire(this, new ComponentVisitSubviewListener(this));

        // The accessibility check runs after binding so updateToggleVisibility reads the freshly
        // bound toggle value.
        if (isAccessibilityEnabled()) {
            // Keep the details expanded and the toggle hidden while accessibility is enabled.
            resetDetails();
        }
        else {
            // If the toggle button was hidden as a result of accessibility turning on previously,
            // then we need to make it visible once again.
            updateToggleVisibility();
        }
    }

    /**
     * Updates the visibility of the toggleButton based on whether the view model has requested visibility.
     */
    private void updateToggleVisibility() {
        // The toggle is shown only when the view model exists and detailsToggleVisible is
        // explicitly true; null counts as hidden.
        if (viewModel == null || viewModel.detailsToggleVisible.getValue() == null || !viewModel.detailsToggleVisible.getValue()) {
            toggleContainer.setVisibility(GONE);
        } else {
            toggleContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Expands the details section and hides the toggle.
     */
    private void resetDetails() {
        // Expanding happens without animation so screen readers see the full content at once.
        expandDetails(false);
        toggleContainer.setVisibility(GONE);
    }

    /**
     * Expands the details section.
     *
     * @param animate Whether to animate the details visibility change.
     */
    public void expandDetails(final boolean animate) {
        // Ignore the animate request if accessibility is enabled.
        boolean shouldAnimate = animate && !isAccessibilityEnabled();

        if (shouldAnimate) {
            // The target height is measured before the animation starts because the container may
            // currently be at height 0.
            final int detailsContainerHeight = getExpandedHeightDetailsContainer();

            final ValueAnimator animator = ValueAnimator.ofInt(0, detailsContainerHeight);

            // Define actions for every animation update
            animator.addUpdateListener(new ExpandAnimationListener(this, detailsContainerHeight));

            // Set up the duration and start animation
            animator.setDuration(250);
            // Unlike the immediate branch, this one leaves the expanded flag and toggle text to
            // ExpandAnimationListener.
            animator.start();
        } else {
            // Set the details container height to full
            detailsContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            detailsContainer.requestLayout();
            detailsExpanded = true;
            toggleButton.setText(getContext().getString(R.string.wp_generic_button_title_hide_details));
        }
    }

    /**
     * Inflates the view and sets up instance variables.
     */
    private void initViews() {
        // inflate
        LinearLayout.inflate(getContext(), R.layout.wp_component_visit_view, this);
        contentContainer = (LinearLayout)findViewById(R.id.wp_content_container_parent);
        visitTitleLabel = (TextView)findViewById(R.id.wp_visit_title_label);
        primaryTimeLabel = (TextView)findViewById(R.id.wp_primary_time_label);
        secondaryTimeLabel = (TextView)findViewById(R.id.wp_secondary_time_label);
        durationLabel = (TextView)findViewById(R.id.wp_duration_label);
        earlyArrivalImage = (ImageView)findViewById(R.id.wp_early_arrival_reason_button_image_view);
        detailsContainer = (LinearLayout)findViewById(R.id.wp_details_container);
        toggleContainer = (LinearLayout)findViewById(R.id.wp_toggle_details_button_container);
        toggleButton = (TextView)findViewById(R.id.wp_toggle_details_button);
        calendarButton = (VerticalIconTextButton)findViewById(R.id.wp_calendar_button);
        providerDepartmentView = (ProviderDepartmentView)findViewById(R.id.wp_provider_department_view);

        // Tint the early arrival icon
        UiUtil.colorifyDrawable(getContext(), earlyArrivalImage.getDrawable());

        // Customize the colors
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // With no organization theme, the toggle keeps the text color from the layout.
            toggleButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // These calls style the embedded provider view to fit inside this card.
        providerDepartmentView.resetElevation();
        providerDepartmentView.resetPadding();

        // Customize the listeners for this view.
        earlyArrivalImage.setOnClickListener(new ToggleEarlyArrivalClickListener(this));
        calendarButton.setOnClickListener(new CalendarClickListener(this));
        toggleButton.setOnClickListener(new ToggleDetailsClickListener(this));

        // The state listener is added when the view is attached to its window and removed when it
        // is detached, so a view that is discarded without being attached is never registered.
    }

    public ComponentVisitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AccessibilityManager accessibilityManager = getAccessibilityManager();
        if (accessibilityManager != null) {
            accessibilityManager.addAccessibilityStateChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AccessibilityManager accessibilityManager = getAccessibilityManager();
        if (accessibilityManager != null) {
            accessibilityManager.removeAccessibilityStateChangeListener(this);
        }
        super.onDetachedFromWindow();
    }

    public ComponentVisitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Returns the accessibility manager of the activity containing this view.
     *
     * @return The activity containing this view's accessibility manager.
     */
    final private AccessibilityManager getAccessibilityManager() {
        AccessibilityManager manager = null;
        Object obj = getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The system service may be missing or of another type, so callers must handle a null
        // manager.
        if (obj instanceof AccessibilityManager) {
            manager = (AccessibilityManager)obj;
        }
        return manager;
    }

    /**
     * Checks if accessibility is enabled.
     *
     * @return True if accessibility is enabled.
     */
    final boolean isAccessibilityEnabled() {
        AccessibilityManager manager = getAccessibilityManager();
        if (manager == null) {
            return false;
        }
        return manager.isEnabled();
    }

    /**
     * Collapses the details section.
     *
     * @param animate Whether to animate the details visibility change.
     */
    public void collapseDetails(boolean animate) {

        // The collapse request is turned into an immediate expand so the details are never hidden
        // while accessibility is on.
        if (isAccessibilityEnabled()) {
            // While accessibility is enabled, the details stay expanded.
            expandDetails(false);
            return;
        }

        if (animate) {

            // The animation starts from the current laid-out height; if the container is not yet
            // laid out, this is 0.
            final int detailsContainerHeight = detailsContainer.getHeight();

            final ValueAnimator animator = ValueAnimator.ofInt(detailsContainerHeight, 0);

            // Define actions for every animation update
            animator.addUpdateListener(new CollapseAnimationListener(this));

            // Set up the duration and start animation
            animator.setDuration(250);
            animator.start();
        } else {
            // Set the details container height to empty
            detailsContainer.getLayoutParams().height = 0;
            detailsContainer.requestLayout();
            detailsExpanded = false;
            toggleButton.setText(getContext().getString(R.string.wp_generic_button_title_more_details));
        }
    }
}
