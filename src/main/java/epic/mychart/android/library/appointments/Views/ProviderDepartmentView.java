package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.ProviderDepartmentViewModel;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;

/**
 * Card showing provider and department details. It also reports back to the view model whether the
 * arrival instructions are truncated.
 */
public class ProviderDepartmentView extends FrameLayout implements AppointmentViewBinding {
    ProviderDepartmentViewModel viewModel;
    private FrameLayout rootLayout;
    private CardView cardView;
    TextView providerNameLabel;
    TextView providerTypeLabel;
    TextView departmentNameLabel;
    TextView arrivalLocationLabel;
    TextView departmentAddressLabel;
    TextView arrivalInstructionsLabel;
    Button showMoreButton;
    TextView departmentPhoneLabel;
    ProviderImageView providerImageView;
    VerticalIconTextButton callButton;
    VerticalIconTextButton mapButton;

    public ProviderDepartmentView(Context context) {
        super(context);
        initViews();
    }

    public ProviderDepartmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProviderDepartmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Truncation is measured only after layout, when the bounds have changed, because line
        // fitting is known only then. viewModel must already be set by this point.
        if (changed) {
            // Empty or whitespace-only instructions count as not truncated.
            Boolean truncated = !StringUtils.isNullOrWhiteSpace(arrivalInstructionsLabel.getText()) && UiUtil.isTextViewTruncated(arrivalInstructionsLabel);
            viewModel.arrivalInstructionsTruncated.setValue(truncated);
        }
    }

    /**
     * Sets truncation to false, for example after the instructions are expanded. Does nothing
     * before a view model is bound.
     */
    final void clearTruncation() {
        if (viewModel != null) {
            viewModel.arrivalInstructionsTruncated.setValue(false);
        }
    }

    @Override
    public void setViewModel(AppointmentStatusListener viewModel) {
        if (!(viewModel instanceof ProviderDepartmentViewModel)) {
            return;
        }
        this.viewModel = (ProviderDepartmentViewModel) viewModel;
        PEBindingManager.removeBindingsFromObserver(this);

        this.viewModel.departmentName.bindAndFire(this, new DepartmentNameListener(this));
        this.viewModel.providerName.bindAndFire(this, new ProviderNameListener(this));
        this.viewModel.departmentLocation.bindAndFire(this, new DepartmentLocationListener(this));
        this.viewModel.departmentAddress.bindAndFire(this, new DepartmentAddressListener(this));
        this.viewModel.arrivalLocation.bindAndFire(this, new ArrivalLocationListener(this));
        this.viewModel.arrivalInstructions.bindAndFire(this, new ArrivalInstructionsListener(this));
        // Only bind, not bindAndFire, is used here. The value is produced by onLayout, and the
        // listener runs only on later changes.
        this.viewModel.arrivalInstructionsTruncated.bind(this, new ArrivalInstructionsTruncatedListener(this));
        this.viewModel.departmentPhone.bindAndFire(this, new DepartmentPhoneListener(this));
        this.viewModel.callButtonViewModel.bindAndFire(this, new ProviderDepartmentActionListener(this));
        this.viewModel.providerImage.bindAndFire(this, new ProviderImageViewListener(this));
        // Listeners run in this order on the first bind, so ones listed later can override view
        // state set by earlier ones.
        this.viewModel.departmentInfo.bindAndFire(this, new ProviderDepartmentChangeListener(this));
        this.viewModel.description.bindAndFire(this, new ProviderDepartmentDescriptionListener(this));
        this.viewModel.departmentImage.bindAndFire(this, new ProviderDepartmentImageListener(this));
    }

    public void resetElevation() {
        cardView.setElevation(0f);
    }

    public void resetPadding() {
        rootLayout.setPadding(0, 0, 0, 0);
    }

    private void initViews() {
        inflate(getContext(), R.layout.wp_provider_department_view, this);

        rootLayout = (FrameLayout) findViewById(R.id.wp_root);
        cardView = (CardView) findViewById(R.id.wp_card_view);

        providerNameLabel = (TextView) findViewById(R.id.wp_provider_name_label);
        providerTypeLabel = (TextView) findViewById(R.id.wp_provider_type_label);
        departmentNameLabel = (TextView) findViewById(R.id.wp_department_name_label);
        arrivalLocationLabel = (TextView) findViewById(R.id.wp_arrival_location_label);
        departmentAddressLabel = (TextView) findViewById(R.id.wp_department_address_label);
        arrivalInstructionsLabel = (TextView) findViewById(R.id.wp_arrival_instructions_label);
        showMoreButton = (Button) findViewById(R.id.wp_arrival_instructions_showmorebutton);

        departmentPhoneLabel = (TextView) findViewById(R.id.wp_department_phone_label);

        providerImageView = (ProviderImageView) findViewById(R.id.wp_provider_image_view);

        callButton = (VerticalIconTextButton) findViewById(R.id.wp_call_button);
        mapButton = (VerticalIconTextButton) findViewById(R.id.wp_map_button);
    }
}
