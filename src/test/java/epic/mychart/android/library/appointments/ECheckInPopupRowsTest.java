package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Views.AppointmentSelectionDialog;
import epic.mychart.android.library.appointments.Views.ECheckInPopupFragment;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ResponseParser;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * The e-check-in popup of a grouped appointment lists a row only for the visits whose e-check-in
 * the signed-in user may open and that can no longer be started directly; a finished check-in with
 * more steps opens those steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ECheckInPopupRowsTest {

    @After
    public void signOut() {
        ContextProvider.get().clearContext();
    }

    @Test
    public void rowsOnlyForVisitsPastStartingCheckIn() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        IPEUser user = new IPEUser() {
            public String getIdentifier() { return "jsmith"; }
            public String getName() { return "Jordan Smith"; }
            public String getNickname() { return "Jordan"; }
            public int getColor(Context c) { return 0; }
            public String getWebServiceUrl(UrlType urlType) { return null; }
            public String getToken(TokenType tokenType) { return "tok"; }
            public String getLocaleString() { return "en-US"; }
            public String getDeviceID() { return "device"; }
            public boolean hasSecurityPoint(String point) { return Arrays.asList("ECHECKIN", "MobileOptimizedWeb").contains(point); }
            public String getCommandLocaleString() { return "en-US"; }
            public void getPhoto(Context c, boolean useDefaultPhoto, IImageLoaderListener listener) { }
            public String getSessionAffinityCookie() { return null; }
            public void setSessionAffinityCookie(String cookie) { }
            public void setIsLoginWithCentral(boolean isLoginWithCentral) { }
        };
        MyChartManager.applicationContext = context;
        ContextProvider.get().setContext(WebServer.getWebServer(context), Collections.singletonList(user));

        Appointment appointment = new Appointment();
        XmlPullParser parser = ResponseParser.createParser("<Appointment><Csn>100</Csn><GroupedAppointments>"
                + "<Appointment><Csn>101</Csn><ECheckInStatus>Completed</ECheckInStatus><IsAdditionalStepsRequired>true</IsAdditionalStepsRequired></Appointment>"
                + "<Appointment><Csn>102</Csn><ECheckInStatus>NotStarted</ECheckInStatus><IsECheckInEnabled>true</IsECheckInEnabled></Appointment>"
                + "</GroupedAppointments></Appointment>");
        parser.next();
        appointment.parse(parser, "Appointment");

        String[] opened = new String[1];
        ECheckInPopupFragment popup = ECheckInPopupFragment.newInstance(appointment, new ECheckInPopupFragment.AppointmentListener() {
            @Override
            public void onPrimaryAction(Appointment selectedAppointment) {
                opened[0] = "additional steps of " + selectedAppointment.getCsn();
            }

            @Override
            public void onSecondaryAction(Appointment selectedAppointment) {
            }

            @Override
            public void onDismissed(AppointmentSelectionDialog dialog) {
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        popup.show(activity.getSupportFragmentManager(), "popup");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = popup.getDialog();
        assertNotNull(dialog);
        LinearLayout rows = dialog.findViewById(R.id.wp_row_linear_layout);
        assertEquals(1, rows.getChildCount());
        // The finished check-in's More Info opens its additional steps.
        rows.getChildAt(0).findViewById(R.id.wp_icon_text_button).performClick();
        assertEquals("additional steps of 101", opened[0]);
    }
}
