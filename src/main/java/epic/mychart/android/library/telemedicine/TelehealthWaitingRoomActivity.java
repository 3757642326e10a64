package epic.mychart.android.library.telemedicine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;
import epic.mychart.android.library.utilities.ServiceRequest;

/**
 * The waiting room of a video visit whose provider has not joined yet. While it is shown, the
 * provider's status is asked for at an interval; once the provider has joined, the visit is joined
 * (a telehealth visit at its vendor's, another one in the visit screen) and the room closes.
 */
public class TelehealthWaitingRoomActivity extends MyChartActivity {

    private static final String EXTRA_APPOINTMENT = "TelehealthWaitingRoomActivity#appointment";
    static final long POLL_INTERVAL_MILLIS = 10000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPoll = this::checkProviderStatus;
    private Appointment mAppointment;
    private TextView mStatusView;
    private boolean mActive;
    private ServiceRequest<String> mJoinRequest;

    public static Intent makeIntent(Context context, Appointment appointment) {
        Intent intent = new Intent(context, TelehealthWaitingRoomActivity.class);
        intent.putExtra(EXTRA_APPOINTMENT, appointment);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telemed_waiting_room_activity);
        mAppointment = getIntent().getParcelableExtra(EXTRA_APPOINTMENT);
        mStatusView = findViewById(R.id.telemed_waiting_room_status);
        findViewById(R.id.telemed_waiting_room_leave).setOnClickListener(v -> finish());
        if (mAppointment == null) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActive = true;
        if (mAppointment != null && mJoinRequest == null) {
            checkProviderStatus();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActive = false;
        mHandler.removeCallbacks(mPoll);
    }

    private void checkProviderStatus() {
        TelemedicineRequests.checkWaitingRoomStatus(mAppointment, new TelemedicineService.ProviderStatusListener() {
            @Override
            public void onProviderStatusReceived(GetProviderStatusResponse response) {
                if (!mActive) {
                    return;
                }
                if (response.hasProviderJoined()) {
                    joinVisit();
                } else {
                    mHandler.postDelayed(mPoll, POLL_INTERVAL_MILLIS);
                }
            }

            @Override
            public void onFailure(ErrorResult error) {
                // A failed look-up keeps the patient waiting; the next poll asks again.
                if (mActive) {
                    mHandler.postDelayed(mPoll, POLL_INTERVAL_MILLIS);
                }
            }
        });
    }

    private void joinVisit() {
        mStatusView.setText(R.string.telemed_waiting_room_joining);
        if (mAppointment.isTelehealthVisit()) {
            TelemedicineRequests.startTelehealthVisit(mAppointment, this);
            finish();
            return;
        }
        mJoinRequest = TelemedicineRequests.requestVideoSession(mAppointment, new TelemedicineService.InitVideoListener() {
            @Override
            public void onVideoInitialized(InitVideoResponse response) {
                if (response.isSuccessful()) {
                    startActivity(VidyoVisitActivity.makeIntent(TelehealthWaitingRoomActivity.this, mAppointment, response));
                } else {
                    ToastUtil.makeErrorText(TelehealthWaitingRoomActivity.this, R.string.telemed_join_error, Toast.LENGTH_LONG).show();
                }
                finish();
            }

            @Override
            public void onFailure(ErrorResult error) {
                ToastUtil.makeErrorText(TelehealthWaitingRoomActivity.this, R.string.telemed_join_error, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mJoinRequest != null && !isChangingConfigurations()) {
            mJoinRequest.cancel(true);
        }
    }
}
