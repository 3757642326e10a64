package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Views.CancelledIndicatorView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentArrivalView;
import epic.mychart.android.library.appointments.details.AppointmentStatusViewModel;
import epic.mychart.android.library.appointments.details.CancelledIndicatorViewModel;
import epic.mychart.android.library.utilities.ResponseParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * F1: an appointment read from the server's XML drives its detail's status header (arrival and
 * e-check-in state, action) and its canceled line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppointmentStatusHeaderTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        IPETheme theme = (context, color) -> color == IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR ? 0xFFFF0000 : 0xFF00FF00;
        IPEOrganization org = (IPEOrganization) Proxy.newProxyInstance(IPEOrganization.class.getClassLoader(),
                new Class<?>[] {IPEOrganization.class}, (p, m, a) -> m.getName().equals("getTheme") ? theme : null);
        ContextProvider.get().setContext(org, new ArrayList<>());
    }

    @After
    public void tearDown() {
        ContextProvider.get().clearContext();
    }

    private static Appointment appointment(String fields) throws Exception {
        Appointment appointment = new Appointment();
        XmlPullParser parser = ResponseParser.createParser("<Appointment>" + fields + "</Appointment>");
        parser.next();
        appointment.parse(parser, "Appointment");
        return appointment;
    }

    @Test
    public void statusHeaderFollowsArrivalState() throws Exception {
        Appointment[] selected = new Appointment[1];
        AppointmentStatusViewModel.AppointmentActionListener listener = new AppointmentStatusViewModel.AppointmentActionListener() {
            @Override
            public void onDefaultAction(Appointment appointment) {
                selected[0] = appointment;
            }

            @Override
            public void onOtherAction(Appointment appointment) {
            }
        };
        Appointment due = appointment("<ID>1001</ID><Status>Scheduled</Status><ArrivalStatus>DEFAULT</ArrivalStatus>"
                + "<IsECheckInEnabled>true</IsECheckInEnabled><ECheckInStatus>NotStarted</ECheckInStatus>");
        UpcomingAppointmentArrivalView view = new UpcomingAppointmentArrivalView(mContext);
        view.setViewModel(new AppointmentStatusViewModel(due, listener));
        Button action = view.findViewById(R.id.wp_check_in_status_action_button);
        assertEquals(mContext.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_header),
                ((TextView) view.findViewById(R.id.wp_check_in_status_title)).getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(mContext.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_action), action.getText().toString());
        action.performClick();
        assertSame(due, selected[0]);

        Appointment arrived = appointment("<ID>1002</ID><Status>Scheduled</Status><ArrivalStatus>CHECKEDIN</ArrivalStatus>"
                + "<ECheckInStatus>Completed</ECheckInStatus>");
        view.setViewModel(new AppointmentStatusViewModel(arrived, listener));
        assertEquals(mContext.getString(R.string.wp_appointments_multiphase_echeckin_complete_header),
                ((TextView) view.findViewById(R.id.wp_check_in_status_title)).getText().toString());
        assertEquals(View.GONE, action.getVisibility());
    }

    @Test
    public void canceledLineShowsOnlyForCanceledVisit() throws Exception {
        CancelledIndicatorView view = new CancelledIndicatorView(mContext);
        view.setViewModel(new CancelledIndicatorViewModel(appointment("<ID>1</ID><Status>Canceled</Status>")));
        TextView label = (TextView) view.getChildAt(0);
        assertEquals(mContext.getString(R.string.wp_appointment_status_canceled), label.getText().toString());
        view.setViewModel(new CancelledIndicatorViewModel(appointment("<ID>2</ID><Status>Scheduled</Status>")));
        assertEquals("", label.getText().toString());
    }
}
