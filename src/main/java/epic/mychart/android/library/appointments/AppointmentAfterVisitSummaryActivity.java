package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * The summary of a past visit: loads the visit with its summary and shows its notes; a summary
 * document opens as the organisation's page.
 */
public class AppointmentAfterVisitSummaryActivity extends AppCompatActivity
        implements PastAppointmentNotesFragment.OnAvsPdfClickListener, AppointmentServiceClient.AppointmentLoadListener {
    private static final String ID_KEY = "epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity#id";
    private static final String ORG_ID_KEY = "epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity#orgId";
    private static final String ENCOUNTER_KEY = "epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity#encounter";

    PastAppointment appointment;

    public static Intent makeIntent(Context context, String appointmentId, String organizationId, boolean isEncounterBased) {
        if (context == null || StringUtils.isNullOrWhiteSpace(appointmentId)) {
            return null;
        }
        return new Intent(context, AppointmentAfterVisitSummaryActivity.class).putExtra(ID_KEY, appointmentId)
                .putExtra(ORG_ID_KEY, organizationId).putExtra(ENCOUNTER_KEY, isEncounterBased);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wp_appointments_list_notes_button);
        if (savedInstanceState == null) {
            AppointmentServiceClient.loadPastAppointment(getIntent().getStringExtra(ID_KEY), getIntent().getBooleanExtra(ENCOUNTER_KEY, false), this);
        }
    }

    @Override
    public void onAppointmentLoaded(Appointment loaded) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        appointment = (PastAppointment) loaded;
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, PastAppointmentNotesFragment.newInstance(appointment))
                .commitAllowingStateLoss();
    }

    @Override
    public void onAppointmentLoadFailed(ErrorResult error) {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onAvsPdfClicked(int position) {
        if (appointment == null || position < 0 || position >= appointment.getAvsPdfs().size()) {
            return;
        }
        AvsPdf pdf = appointment.getAvsPdfs().get(position);
        Intent intent = AppointmentAvsWebViewActivity.makeExternalIntent(this, pdf.getId(), getIntent().getStringExtra(ORG_ID_KEY));
        if (intent != null) {
            startActivity(intent);
        }
    }
}
