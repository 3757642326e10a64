package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.DetailBaseViewModel;
import epic.mychart.android.library.appointments.details.FutureDetailViewModel;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;

/**
 * View for a future appointment details.
 */
public class FutureDetailItemView extends FrameLayout implements DetailBindable {
    /**
     * Package-visible fields are read by the listener classes bound in setViewModel.
     */
    TextView headerLabel;
    TextView detailLabel;
    VerticalIconTextButton iconTextButton;
    View activeView;
    RelativeLayout accessoryContainer;
    FutureDetailViewModel viewModel;
    private ProgressBar loadingIndicator;
    private ImageView completeImage;

    //region DetailBindable methods
    @Override
    public void setViewModel(DetailBaseViewModel baseViewModel) {
        // Forwards to the typed overload, which subclasses override to keep their own reference.
        // Other types are ignored.
        if (baseViewModel instanceof FutureDetailViewModel) {
            setViewModel((FutureDetailViewModel)baseViewModel);
        }
    }
    //endregion

    /**
     * Initializes the views.
     */
    private void initViews() {
        // Set up cell UI
        FrameLayout.inflate(getContext(), R.layout.wp_future_appointment_detail_item_view, this);
        headerLabel = (TextView)this.findViewById(R.id.wp_header_label);
        detailLabel = (TextView)this.findViewById(R.id.wp_detail_label);
        completeImage = (ImageView)this.findViewById(R.id.wp_action_complete_image_view);
        iconTextButton = (VerticalIconTextButton)this.findViewById(R.id.wp_icon_text_button);
        loadingIndicator = (ProgressBar)this.findViewById(R.id.wp_loading_indicator);
        accessoryContainer = (RelativeLayout)this.findViewById(R.id.wp_accessory_view_container);
    }

    /**
     * Shows complete state.
     */
    final void showCompleteState() {
        // Clearing the button listener keeps a hidden button from firing.
        accessoryContainer.setVisibility(View.VISIBLE);
        iconTextButton.setVisibility(View.GONE);
        iconTextButton.setOnClickListener(null);
        loadingIndicator.setVisibility(View.GONE);
        completeImage.setVisibility(View.VISIBLE);
        activeView = completeImage;
    }

    /**
     * Shows the loading (busy) state.
     */
    final void showLoadingState() {
        accessoryContainer.setVisibility(View.VISIBLE);
        iconTextButton.setVisibility(View.GONE);
        iconTextButton.setOnClickListener(null);
        completeImage.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        activeView = loadingIndicator;
    }

    /**
     * Updates the action state.
     */
    final void updateActionState() {
        // Figure out if there is an active action.
        boolean actionActive = viewModel != null && viewModel.getAction().getValue() != null;
        accessoryContainer.setVisibility(actionActive ? View.VISIBLE : View.GONE);
        completeImage.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.GONE);
        if (actionActive) {
            iconTextButton.setVisibility(View.VISIBLE);
            // The button gets a fresh click listener each time the action is present.
            iconTextButton.setOnClickListener(new FutureDetailItemButtonClickListener(this));
            activeView = iconTextButton;
        }
        else {
            iconTextButton.setVisibility(View.GONE);
            iconTextButton.setOnClickListener(null);
            activeView = null;
        }
    }

    //region Super Constructors
    /**
     * Constructor for {@code FutureDetailItemView}.
     * Sets up all the view objects and initializes them for use.
     */
    public FutureDetailItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Constructor for {@code FutureDetailItemView}; calls super.
     * Sets up all the view objects and initializes them for use.
     *
     * @param context The context for this view.
     * @param attrs The attribute set.
     */
    public FutureDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Constructor for {@code FutureDetailItemView}; calls super.
     * Sets up all the view objects and initializes them for use.
     *
     * @param context The context for this view.
     * @param attrs The attribute set.
     * @param defStyleAttr The style resource for this view.
     */
    public FutureDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    //endregion

    /** Reset hook for subclasses. */
    protected void onReset() {
    }

    /**
     * baseViewModel must be non-null, or the bind calls below throw.
     */
    public void setViewModel(FutureDetailViewModel baseViewModel) {
        viewModel = baseViewModel;

        // Old bindings are removed first, so a recycled view does not hear a previous view model.
        PEBindingManager.removeBindingsFromObserver(this);
        // bindAndFire applies current values at once, so the row is filled without waiting for a
        // change.
        viewModel.getHeader().bindAndFire(this, new FutureDetailItemViewHeaderListener(this));
        viewModel.getDetail().bindAndFire(this, new FutureDetailItemViewDetailListener(this));
        viewModel.getButton().bindAndFire(this, new FutureDetailItemViewButtonListener(this));
        viewModel.getAction().bindAndFire(this, new FutureDetailItemViewActionListener(this));
    }
}
