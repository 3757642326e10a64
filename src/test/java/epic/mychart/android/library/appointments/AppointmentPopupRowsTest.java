package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Views.AppointmentDetailFragment;
import epic.mychart.android.library.appointments.Views.AppointmentSelectionDialog;
import epic.mychart.android.library.appointments.Views.OrganizationSelectFragment;
import epic.mychart.android.library.appointments.details.CopayDetailViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * The copay and questionnaire popups of a future appointment list one row per visit of a grouped
 * appointment; the row's button sends that visit's choice to the popup's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppointmentPopupRowsTest {

    private static Appointment appointment(String fields) throws Exception {
        Appointment appointment = new Appointment();
        XmlPullParser parser = ResponseParser.createParser("<Appointment>" + fields + "</Appointment>");
        parser.next();
        appointment.parse(parser, "Appointment");
        return appointment;
    }

    private static LinearLayout showRows(AppointmentSelectionDialog<?, ?> popup) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        popup.show(activity.getSupportFragmentManager(), "popup");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = popup.getDialog();
        assertNotNull(dialog);
        LinearLayout rows = dialog.findViewById(R.id.wp_row_linear_layout);
        assertEquals(View.VISIBLE, rows.getVisibility());
        return rows;
    }

    private static final String GROUPED = "<Csn>100</Csn><GroupedAppointments>"
            + "<Appointment><Csn>101</Csn><IsQuestionnaireEnabled>true</IsQuestionnaireEnabled></Appointment>"
            + "<Appointment><Csn>102</Csn></Appointment>"
            + "</GroupedAppointments>";

    @Test
    public void copayRowSendsItsVisitToTheListener() throws Exception {
        String[] chosen = new String[2];
        AppointmentDetailFragment popup = AppointmentDetailFragment.newInstance(appointment(GROUPED),
                new AppointmentDetailFragment.DetailListener() {
                    @Override
                    public void onDetailSelected(Appointment visit, CopayDetailViewModel.CopaySelection selection) {
                        chosen[0] = visit.getCsn();
                        chosen[1] = selection.name();
                    }

                    @Override
                    public void onDismissed(AppointmentSelectionDialog dialog) {
                    }
                });
        LinearLayout rows = showRows(popup);

        View lastRow = rows.getChildAt(rows.getChildCount() - 1);
        View button = lastRow.findViewById(R.id.wp_icon_text_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals("102", chosen[0]);
        assertEquals("NATIVE", chosen[1]);
    }

    @Test
    public void questionnaireRowsOnlyForVisitsWithQuestionnaires() throws Exception {
        String[] chosen = new String[1];
        OrganizationSelectFragment popup = OrganizationSelectFragment.newInstance(appointment(GROUPED),
                new OrganizationSelectFragment.OrganizationSelectListener() {
                    @Override
                    public void onOrganizationSelected(String query, OrganizationInfo organizationInfo) {
                        chosen[0] = query;
                    }

                    @Override
                    public void onDismissed(AppointmentSelectionDialog dialog) {
                    }
                });
        LinearLayout rows = showRows(popup);

        assertEquals(1, rows.getChildCount());
        View button = rows.getChildAt(0).findViewById(R.id.wp_icon_text_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals("101", chosen[0]);
    }
}
