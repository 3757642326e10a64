// Stand-in for the video vendor's visit screen (its SDK, a camera/conference service, is not served here): it shows the opened conference and ends the session when the patient leaves.
package epic.mychart.android.library.telemedicine.vidyo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.telemedicine.TelemedicineRequests;
import epic.mychart.android.library.telemedicine.TelemedicineService;

public class VidyoVisitActivity extends MyChartActivity {

    private static final String EXTRA_APPOINTMENT = "VidyoVisitActivity#appointment";
    private static final String EXTRA_RESPONSE = "VidyoVisitActivity#response";
    /** The result extra that carries why the visit ended in an error. */
    public static final String RESULT_ERROR_KEY = "vidyo_result_error_key";

    private Appointment mAppointment;
    private InitVideoResponse mResponse;
    private boolean mLeaving;

    public static Intent makeIntent(Context context, Appointment appointment, InitVideoResponse response) {
        Intent intent = new Intent(context, VidyoVisitActivity.class);
        intent.putExtra(EXTRA_APPOINTMENT, appointment);
        intent.putExtra(EXTRA_RESPONSE, response);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telemed_visit_activity);
        mAppointment = getIntent().getParcelableExtra(EXTRA_APPOINTMENT);
        mResponse = getIntent().getParcelableExtra(EXTRA_RESPONSE);
        if (mAppointment == null || mResponse == null) {
            finish();
            return;
        }
        TextView conference = findViewById(R.id.telemed_visit_conference);
        conference.setText(getString(R.string.telemed_visit_connected, mResponse.getConference(), mResponse.getDisplayName()));
        findViewById(R.id.telemed_visit_leave).setOnClickListener(v -> leave());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                leave();
            }
        });
    }

    /**
     * Ends the session on the server, then closes; a failure is handed back in RESULT_ERROR_KEY.
     */
    private void leave() {
        if (mLeaving) {
            return;
        }
        mLeaving = true;
        TelemedicineRequests.endVideoSession(mAppointment, mResponse.getSessionId(), new TelemedicineService.TextResponseListener() {
            @Override
            public void onResponse(String response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(ErrorResult error) {
                setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_ERROR_KEY, getString(R.string.telemed_visit_end_error)));
                finish();
            }
        });
    }
}
