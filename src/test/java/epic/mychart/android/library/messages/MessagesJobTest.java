package epic.mychart.android.library.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DeepLinkRouter;

/**
 * The messages deep link: the inbox lists the signed-in person's messages from the server stand-in,
 * a message opened by its id is marked read there, and one the server does not have shows the
 * network error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagesJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void inboxListsTheMessagesNewestFirst() {
        RecyclerView list = openInbox();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Your lab results are ready", subject(list, 0).getText().toString());
        assertEquals("Flu shot available", subject(list, 2).getText().toString());
        // The server's date, e.g. 2026-12-15T09:30:00, reads as the app's dates do.
        TextView date = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wp_msg_item_date);
        assertTrue(date.getText().toString(), date.getText().toString().matches("[A-Z][a-z]{2} \\d{1,2}, \\d{4}, 9:30.AM"));
    }

    @Test
    public void openingAMessageMarksItRead() {
        assertFalse(firstMessage().isRead());
        MessagesActivity detail = Robolectric.buildActivity(MessagesActivity.class,
                DeepLinkRouter.makeIntentForActivity("epichttp://messages?mid=M100", null, mApp)).setup().get();
        TextView body = detail.findViewById(R.id.wp_msg_detail_body);
        await(() -> body.getText().length() > 0);
        assertTrue(body.getText().toString().startsWith("Your cholesterol panel"));
        assertTrue(firstMessage().isRead());
    }

    @Test
    public void aMessageTheServerDoesNotHaveShowsTheNetworkError() {
        MessagesActivity detail = Robolectric.buildActivity(MessagesActivity.class,
                DeepLinkRouter.makeIntentForActivity("epichttp://messages?mid=M999", null, mApp)).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(detail.getString(R.string.wp_generic_networkerror), message.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.wp_msg_detail_loading).getVisibility());
    }

    private RecyclerView openInbox() {
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class,
                DeepLinkRouter.makeIntentForActivity("messages", null, mApp)).setup().get();
        RecyclerView list = activity.findViewById(R.id.wp_msg_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static TextView subject(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.wp_msg_item_subject);
    }

    private Message firstMessage() {
        MessagesActivity activity = (MessagesActivity) openInbox().getContext();
        return activity.messageListFragment.messages.get(0);
    }

    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
