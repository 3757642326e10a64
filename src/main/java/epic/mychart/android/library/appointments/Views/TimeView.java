/*
 * Fills a time panel from a view model with the arrival time and early-arrival hint, the start
 * time, the duration, and optional cancel and calendar buttons. Unlike the bound views nearby,
 * setViewModel reads its values once, so changes appear only when it is called again. Each
 * optional part is hidden when its data is absent, and a container collapses when nothing inside
 * it applies.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.details.TimeViewModel;
import epic.mychart.android.library.common.viewmodels.AppointmentButtonViewModel;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;
import epic.mychart.android.library.utilities.ViewTextUtil;

public class TimeView extends LinearLayout {
    /**
     * Holds the model last passed to setViewModel; it is package-private, so other classes in this
     * package can read it.
     */
    TimeViewModel viewModel;

    private LinearLayout arrivalInfoContainer;
    private TextView arrivalTimeLabel;
    private ImageView earlyArrivalReasonImage;

    private TextView startTimeLabel;
    private TextView durationLabel;

    private LinearLayout iconButtonContainer;
    private VerticalIconTextButton cancelButton;
    private VerticalIconTextButton calendarButton;

    public TimeView(Context context) {
        super(context);
        initView();
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The model must not be null, because it is read immediately.
     */
    public void setViewModel(TimeViewModel viewModel) {
        this.viewModel = viewModel;

        Context context = getContext();

        String arrivalLabelText = viewModel.getArrivalTimeText(context);
        ViewTextUtil.setTextAndVisibility(arrivalTimeLabel, arrivalLabelText);
        // With no arrival time, the start time becomes the headline in title style and primary
        // color; otherwise it is styled as secondary text under the arrival time.
        if (StringUtils.isNullOrWhiteSpace(arrivalLabelText)) {
            startTimeLabel.setTextAppearance(context, R.style.WP_Text_Title3);
            startTimeLabel.setTextColor(UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary));
        } else {
            startTimeLabel.setTextAppearance(context, R.style.WP_Text_Callout_Secondary);
            startTimeLabel.setTextColor(UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary));
        }

        // The info image is clickable only when there is a reason; otherwise its listener is
        // cleared so a reused view doesn't keep an earlier handler.
        if (viewModel.hasEarlyArrivalReason(context)) {
            earlyArrivalReasonImage.setVisibility(VISIBLE);
            earlyArrivalReasonImage.setOnClickListener(new EarlyArrivalReasonClickListener(this, context));
        } else {
            earlyArrivalReasonImage.setVisibility(GONE);
            earlyArrivalReasonImage.setOnClickListener(null);
        }

        // The container hides only when the arrival text is blank and there is also no reason. For
        // example, blank text with a reason still shows the container, holding just the image.
        if (StringUtils.isNullOrWhiteSpace(arrivalLabelText) && !viewModel.hasEarlyArrivalReason(context)) {
            arrivalInfoContainer.setVisibility(GONE);
        } else {
            arrivalInfoContainer.setVisibility(VISIBLE);
        }

        ViewTextUtil.setTextAndVisibility(startTimeLabel, viewModel.getStartTimeText(context));
        ViewTextUtil.setTextAndVisibility(durationLabel, viewModel.getDurationText(context));

        AppointmentButtonViewModel cancelButtonVM = viewModel.getCancelButtonViewModel();
        if (cancelButtonVM == null) {
            cancelButton.setOnClickListener(null);
            cancelButton.setVisibility(GONE);
        } else {
            cancelButton.setVisibility(VISIBLE);
            cancelButton.setViewModel(cancelButtonVM);
            cancelButton.setOnClickListener(new TimeCancelButtonClickListener(this));

            // Only the cancel-reschedule type shrinks the label. Unit 0 is
            // TypedValue.COMPLEX_UNIT_PX, which matches the pixel value that getDimension returns.
            if (viewModel.getCancelType() == AppointmentServiceClient.CancelType.CANCEL_RESCHEDULE) {
                cancelButton.setLabelTextSize(0, getContext().getResources().getDimension(R.dimen.wp_future_appt_icon_text_size_small));
            }
        }
        // The content description is set even when the button is hidden, using whatever text the
        // model returns in that case.
        cancelButton.setContentDescription(viewModel.getCancelButtonContentDescription(context));

        AppointmentButtonViewModel calendarButtonVM = viewModel.getCalendarButtonViewModel();
        if (calendarButtonVM == null) {
            calendarButton.setOnClickListener(null);
            calendarButton.setVisibility(GONE);
        } else {
            calendarButton.setVisibility(VISIBLE);
            calendarButton.setViewModel(calendarButtonVM);
            calendarButton.setOnClickListener(new TimeCalendarButtonClickListener(this));
        }

        // The button container collapses only when neither button has a model.
        if (calendarButtonVM == null && cancelButtonVM == null) {
            iconButtonContainer.setVisibility(GONE);
        } else {
            iconButtonContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Inflates the layout into this view and caches its children; every constructor calls it
     * before any setViewModel.
     */
    private void initView() {
        inflate(getContext(), R.layout.wp_apt_future_appointment_time, this);

        arrivalInfoContainer = findViewById(R.id.wp_arrival_info_container);
        arrivalTimeLabel = findViewById(R.id.wp_arrival_time_label);
        earlyArrivalReasonImage = findViewById(R.id.wp_early_arrival_reason_button_image_view);
        startTimeLabel = findViewById(R.id.wp_start_time_label);
        durationLabel = findViewById(R.id.wp_duration_label);

        iconButtonContainer = findViewById(R.id.wp_icon_button_container);
        cancelButton = findViewById(R.id.wp_cancel_button);
        calendarButton = findViewById(R.id.wp_calendar_button);

        // The info image's drawable is tinted once at inflation, so later setViewModel calls need
        // not repeat it.
        UiUtil.colorifyDrawable(getContext(), earlyArrivalReasonImage.getDrawable());
    }
}
