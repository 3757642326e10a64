package epic.mychart.android.library.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.general.DeepLinkRouter;

/**
 * A message that carries a scheduling ticket lists the task; tapping it opens web scheduling for the
 * ticket's visit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageTaskJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void theMessagesTaskSchedulesTheTicketsVisit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        MessagesActivity detail = Robolectric.buildActivity(MessagesActivity.class,
                DeepLinkRouter.makeIntentForActivity("epichttp://messages?mid=M102", null, app)).setup().get();
        LinearLayout tasks = detail.findViewById(R.id.wp_msg_detail_tasks);
        long deadline = System.currentTimeMillis() + 10000;
        while (tasks.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Button task = (Button) tasks.getChildAt(0);
        assertEquals("Schedule your flu shot", task.getText().toString());
        task.performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebSchedulingActivity.class.getName(), started.getComponent().getClassName());
        Map<?, ?> params = (Map<?, ?>) started.getSerializableExtra(
                "epic.mychart.android.library.appointments.WebSchedulingActivity#params");
        assertEquals("FLU-VISIT", params.get("visittype"));
    }
}
