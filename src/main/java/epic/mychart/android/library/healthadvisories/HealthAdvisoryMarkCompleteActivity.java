package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Lets the patient tell the organisation that a health advisory (a screening or vaccine that is
 * due) was done, and on which day.
 */
public class HealthAdvisoryMarkCompleteActivity extends PostLoginMyChartActivity {

    private static final String EXTRA_TOPIC_NAME = "topicName";
    private static final String EXTRA_TOPIC_ID = "topicID";
    private static final String EXTRA_ORG_ID = "orgID";
    private static final String EXTRA_EPIC_KEY = "epicKey";

    private DatePicker mDatePicker;
    private Button mMarkCompleteButton;

    public static Intent makeIntent(Context context, String topicName, String topicID, String orgID, String epicKey) {
        Intent intent = new Intent(context, HealthAdvisoryMarkCompleteActivity.class);
        intent.putExtra(EXTRA_TOPIC_NAME, topicName);
        intent.putExtra(EXTRA_TOPIC_ID, topicID);
        intent.putExtra(EXTRA_ORG_ID, orgID);
        intent.putExtra(EXTRA_EPIC_KEY, epicKey);
        return intent;
    }

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wp_health_advisory_title);
        setContentView(R.layout.wp_scr_health_advisory);
    }

    @Override
    protected void initializeContent() {
        ((TextView) findViewById(R.id.wp_health_advisory_topic)).setText(getIntent().getStringExtra(EXTRA_TOPIC_NAME));
        mDatePicker = findViewById(R.id.wp_health_advisory_date);
        mDatePicker.setMaxDate(System.currentTimeMillis());
        mMarkCompleteButton = findViewById(R.id.wp_health_advisory_mark_complete);
        mMarkCompleteButton.setOnClickListener(v -> markComplete());
    }

    void markComplete() {
        mMarkCompleteButton.setEnabled(false);
        Intent intent = getIntent();
        PatientAccess patient = SessionUtil.getCurrentPatient();
        String completedDate = String.format(Locale.US, "%04d-%02d-%02d", mDatePicker.getYear(),
                mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
        String body = "<MarkHealthAdvisoryCompleteRequest>"
                + ResponseParser.element("PatientIndex", String.valueOf(patient == null ? 0 : patient.getPatientIndex()))
                + ResponseParser.element("TopicID", intent.getStringExtra(EXTRA_TOPIC_ID))
                + ResponseParser.element("OrganizationID", intent.getStringExtra(EXTRA_ORG_ID))
                + ResponseParser.element("EpicKey", intent.getStringExtra(EXTRA_EPIC_KEY))
                + ResponseParser.element("CompletedDate", completedDate)
                + "</MarkHealthAdvisoryCompleteRequest>";
        ServiceRequest<String> request = new ServiceRequest<>(this, new MarkCompleteCallback(this));
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2016_Service);
        request.send("healthadvisories/markcomplete", body);
    }

    private static final class MarkCompleteCallback implements ResultCallback2<String> {
        final HealthAdvisoryMarkCompleteActivity activity;

        MarkCompleteCallback(HealthAdvisoryMarkCompleteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String xml) {
            if (!StringUtil.normalize(xml).contains("<success>true</success>")) {
                onError(null);
                return;
            }
            Toast.makeText(activity, R.string.wp_health_advisory_marked_complete, Toast.LENGTH_LONG).show();
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        @Override
        public void onError(ErrorResult error) {
            activity.mMarkCompleteButton.setEnabled(true);
            Toast.makeText(activity, R.string.wp_health_advisory_error, Toast.LENGTH_LONG).show();
        }
    }
}
