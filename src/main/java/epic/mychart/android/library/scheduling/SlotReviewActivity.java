package epic.mychart.android.library.scheduling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.PostAppointmentResponse;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.ArrayList;

/**
 * Shows the details of a picked slot, takes the patient's comments and books the appointment.
 */
public class SlotReviewActivity extends TitledMyChartActivity {
    public static final String EXTRA_CSN = "CSN";
    private static final String EXTRA_SLOT = "Slot";
    private static final String EXTRA_SCHEDULING_INFO = "SchedulingInfo";
    private static final String EXTRA_REASON = "ReasonForVisit";
    private static final String EXTRA_VISIT_TYPE = "VisitType";

    PostAppointmentResponse postAppointmentResponse;

    private Slot slot;
    private Category reasonForVisit;
    private String visitType;
    private SlotDetailsParser slotDetails;
    private TextView whenView;
    private TextView detailsView;
    private EditText commentsInput;
    private Button scheduleButton;

    public static Intent makeIntent(Context context, Slot slot, Bundle schedulingInfo, Category reasonForVisit,
                                    String visitType) {
        return new Intent(context, SlotReviewActivity.class)
                .putExtra(EXTRA_SLOT, slot)
                .putExtra(EXTRA_SCHEDULING_INFO, schedulingInfo)
                .putExtra(EXTRA_REASON, reasonForVisit)
                .putExtra(EXTRA_VISIT_TYPE, visitType);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wp_slot_review;
    }

    @Override
    protected void initializeContent() {
        setTitle(getString(R.string.wp_slotreview_title));
        slot = getIntent().getParcelableExtra(EXTRA_SLOT);
        reasonForVisit = getIntent().getParcelableExtra(EXTRA_REASON);
        visitType = getIntent().getStringExtra(EXTRA_VISIT_TYPE);
        whenView = findViewById(R.id.wp_slotreview_when);
        detailsView = findViewById(R.id.wp_slotreview_details);
        commentsInput = findViewById(R.id.wp_slotreview_comments);
        commentsInput.setOnKeyListener(new SlotReviewKeyListener(this));
        scheduleButton = findViewById(R.id.wp_slotreview_schedule);
        scheduleButton.setOnClickListener(v -> scheduleAppointment());
        scheduleButton.setEnabled(false);
    }

    @Override
    protected boolean isDataLoaded() {
        return slotDetails != null;
    }

    @Override
    protected void loadData() {
        ServiceRequest<String> request = new ServiceRequest<>(this, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String xml) {
                slotDetails = ResponseParser.parse(xml, "SlotDetails", SlotDetailsParser.class);
                if (!TextUtils.isEmpty(slotDetails.getErrorCode())) {
                    // The slot was taken or closed since the list was loaded.
                    showError(R.string.wp_slotreview_slotunavailable);
                    return;
                }
                dataLoaded();
            }

            @Override
            public void onError(ErrorResult errorResult) {
                showErrorResult(errorResult, true);
            }
        });
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2011_Service);
        request.sendRequest("scheduling/slotdetails", buildRequestXml("SlotDetailsRequest", false), SessionUtil.getServiceUser());
    }

    @Override
    protected void refreshData() {
        whenView.setText(getString(R.string.wp_slotreview_when,
                DateFormatter.formatDate(this, slotDetails.getDate()), DateFormatter.format(this, slotDetails.getTime(), DateFormatter.DateFormatStyle.TIME),
                slot.getProviderName(), slot.getDepartmentName()));
        ArrayList<String> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(slotDetails.getSchedulingInstructions())) {
            lines.add(slotDetails.getSchedulingInstructions());
        }
        lines.addAll(slotDetails.getWarnings());
        detailsView.setText(TextUtils.join("\n", lines));
        onCommentsChanged(getComments());
    }

    private String buildRequestXml(String root, boolean withComments) {
        StringBuilder sb = new StringBuilder();
        sb.append(ResponseParser.openRequest(root, ServiceRequest.ServiceType.MyChart_2011_Service));
        sb.append(ResponseParser.createElement("PatientIndex", Integer.toString(SessionUtil.getCurrentPatientIndex())));
        sb.append(ResponseParser.createElement("ReasonForVisitIndex", reasonForVisit.getId()));
        sb.append(ResponseParser.createElement("VisitTypeID", visitType));
        sb.append(ResponseParser.createElement("Date", slot.getDate()));
        sb.append(ResponseParser.createElement("Time", slot.getTime()));
        sb.append(ResponseParser.createElement("ProviderID", slot.getProviderId()));
        sb.append(ResponseParser.createElement("DepartmentID", slot.getDepartmentId()));
        if (withComments) {
            sb.append(ResponseParser.createElement("Comments", getComments()));
        }
        sb.append(ResponseParser.closeTag(root));
        return sb.toString();
    }

    private void scheduleAppointment() {
        scheduleButton.setEnabled(false);
        ServiceRequest<String> request = new ServiceRequest<>(this, new PostAppointmentCallback(this));
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2011_Service);
        request.sendRequest("scheduling/appointment", buildRequestXml("PostAppointmentRequest", true), SessionUtil.getServiceUser());
    }

    String getComments() {
        return commentsInput.getText().toString();
    }

    /**
     * Booking is allowed once the comments are given, where the slot requires them.
     */
    void onCommentsChanged(String comments) {
        scheduleButton.setEnabled(slotDetails != null && TextUtils.isEmpty(slotDetails.getErrorCode())
                && (!slotDetails.isCommentsRequired() || !comments.trim().isEmpty()));
    }

    /**
     * The appointment is booked: its CSN goes back to the screens that started the scheduling.
     */
    void onAppointmentScheduled(String csn) {
        Toast.makeText(this, R.string.wp_slotreview_scheduled, Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_CSN, csn));
        finish();
    }

    void showError(int messageId) {
        showFailure(messageId);
        onCommentsChanged(getComments());
    }
}
