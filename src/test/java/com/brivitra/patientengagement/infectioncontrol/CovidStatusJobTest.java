package com.brivitra.patientengagement.infectioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.infectioncontrol.covidstatus.CovidTestResultRow;
import com.brivitra.patientengagement.infectioncontrol.model.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.model.NonScoredScreeningStatus;
import com.brivitra.patientengagement.infectioncontrol.model.ScreeningStatus;
import com.brivitra.patientengagement.infectioncontrol.model.VaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.ui.CovidStatusHistoryFragment;
import com.brivitra.patientengagement.mychartnow.models.ActivityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * H6: the COVID status answer is read as the app reads it, and the status card's rules follow
 * it: a finished test counts as a result, a pending one does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CovidStatusJobTest {

    private static CovidStatus read(String answer) throws Exception {
        return WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CovidStatus.class, null)
                .getResponse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)), Collections.emptyMap());
    }

    @Test
    public void statusCardFollowsTheAnswer() throws Exception {
        CovidStatus done = read("{\"PatientDisplayName\":\"Alex Morgan\",\"TestingStatus\":2,"
                + "\"SupportingTestResults\":[{\"Id\":\"LAB11\",\"Name\":\"SARS-CoV-2 PCR\",\"Status\":3},"
                + "{\"Id\":\"LAB12\",\"Name\":\"SARS-CoV-2 PCR\",\"Status\":2}],"
                + "\"ScreeningStatus\":1,\"VaccineStatus\":2,\"VaccineDosesAdministered\":2,\"ShowVaccineGreenLight\":true}");
        assertTrue(done.hasDetectedResult());
        assertEquals(ScreeningStatus.ScreenedLowRisk, done.getScreeningStatus());
        assertEquals(VaccineStatus.Completed, done.getVaccineStatus());
        assertTrue(done.shouldShowVaccineGreenLight());
        assertEquals(NonScoredScreeningStatus.ScreenedError, done.getNonScoredScreeningStatus());

        CovidStatus pending = read("{\"TestingStatus\":3,"
                + "\"SupportingTestResults\":[{\"Id\":\"LAB13\",\"Name\":\"SARS-CoV-2 PCR\",\"Status\":3}],\"ScreeningEpicHttp\":\"  \"}");
        assertFalse(pending.hasDetectedResult());
        assertFalse(pending.hasVaccineStatus());
        assertFalse(pending.hasScreeningEpicHttp());
    }

    /** The test row's subtext names who ordered the test, not the organization. */
    @Test
    public void testRowNamesTheOrderingProvider() throws Exception {
        CovidStatus status = read("{\"TestingStatus\":2,\"OrganizationInfo\":{\"OrganizationName\":\"Harbour Health\"},"
                + "\"SupportingTestResults\":[{\"Id\":\"LAB11\",\"Name\":\"SARS-CoV-2 PCR\",\"Status\":2,"
                + "\"OrderingProviderName\":\"Dr. Dana Reyes\",\"ResultDate\":\"2026-12-11\"}]}");
        IPETheme theme = (IPETheme) Proxy.newProxyInstance(IPETheme.class.getClassLoader(), new Class<?>[]{IPETheme.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        CovidTestResultRow row = new CovidTestResultRow(RuntimeEnvironment.getApplication());
        row.setTestResult(status, false, theme);
        String subtext = ((TextView) row.findViewById(R.id.wp_covid_status_detail_row_subtext)).getText().toString();
        assertTrue(subtext, subtext.startsWith("Ordered by Dr. Dana Reyes,"));
    }

    /** Opened from a visit's MyChart Now activities, the COVID status screen bears the activity's name. */
    @Test
    public void covidStatusFromMyChartNowBearsTheActivitysName() {
        ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.InfectionControl, new InfectionControlComponentAPI() {
            @Override
            public ComponentAccessResult hasAccessForCovidStatus(PatientContext patientContext) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
        });
        Fragment screen = ActivityType.CovidStatus.getLaunchFragment(new PatientContext("ORG", "jsmith", "p1"),
                new EncounterContext("ORG", "jsmith", "p1", "9001"), RuntimeEnvironment.getApplication(), "COVID status");
        ComponentAPIProvider.getComponentAPIProvider().unregister(ComponentAPIKey.InfectionControl);
        assertEquals("COVID status", screen.getArguments().getString(".infectioncontrol.CovidStatusFragment.KEY_TITLE"));
    }

    private static <T> T fake(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("getIdentifier") ? "p1" : method.getReturnType() == boolean.class ? false : null));
    }

    /** A result and a past screening without a status go through the history screen's arguments; the screening gets no row. */
    @Test
    public void historyTakesAResultAndAScreeningWithoutStatus() throws Exception {
        CovidStatus status = read("{\"SupportingTestResults\":[{\"Id\":\"LAB14\",\"Name\":\"SARS-CoV-2 PCR\"}],"
                + "\"PreviousScreeningSubmissions\":[{\"AnswerID\":\"A1\"}]}");
        Parcel parcel = Parcel.obtain();
        status.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        status = CovidStatus.CREATOR.createFromParcel(parcel);
        assertNull(status.getSupportingTestResults().get(0).getStatus());

        IPEOrganization organization = fake(IPEOrganization.class);
        IPEUser user = fake(IPEUser.class);
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        ContextProvider.get().setPersonList(organization, user, Collections.singletonList(fake(IPEPatient.class)));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment history = CovidStatusHistoryFragment.newInstance(new PatientContext("p1", "p1", "p1"), status);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, history).commitNow();
        assertEquals(0, ((ViewGroup) history.getView().findViewById(R.id.wp_covid_status_hx_screenings_list)).getChildCount());
    }
}
