/*
 * Base for screens shown after login: it hands the saved state to the subclass hooks on creation
 * and runs the content and data hooks each time the screen starts.
 */
package epic.mychart.android.library.customactivities;

import android.os.Bundle;

import com.brivitra.patientengagement.core.session.IPEUser;

import epic.mychart.android.library.general.PatientAccess;

/**
 * A base activity for post-login screens.
 */
public abstract class PostLoginMyChartActivity extends MyChartActivity
{
    /**
     * The patient and the user whose data this screen shows.
     */
    protected PatientAccess patient;
    protected IPEUser user;

    /**
     * Keeps the patient and the user whose data this screen shows.
     */
    protected void loadPatient(PatientAccess patient, IPEUser user)
    {
        this.patient = patient;
        this.user = user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handleSavedState(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (!isFinishing())
            onStarted();
    }
}
