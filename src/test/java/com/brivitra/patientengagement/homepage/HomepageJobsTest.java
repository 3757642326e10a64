package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedSection;
import com.brivitra.patientengagement.shareeverywhere.R;
import com.brivitra.patientengagement.shareeverywhere.ShareEverywhereFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIHomepage;

/**
 * H1 and H10 against the server stand-in. H1: the homepage opened after sign-in loads the feed of the account's two people from the
 * server stand-in, and choosing the other person puts that person's section first. The sign-in
 * itself is the login part's: the session and the account are put in place here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomepageJobsTest {
    private static final String SEED = "import sys; sys.path.insert(0, '.'); import server\n"
            + "server.DATA['accounts'] = {'users': [{'username': 'ann', 'password': 'pw', 'people': "
            + "[{'id': 'P1', 'name': 'Ann'}, {'id': 'P2', 'name': 'Ben'}]}]}\n"
            + "server.SESSIONS['tok'] = {'id': 'tok', 'username': 'ann', 'token': 'tok'}\n"
            + "server.load_parts()\n"
            + "httpd = server.ThreadingHTTPServer(('127.0.0.1', server.PORT), server.Handler)\n"
            + "print('ready', flush=True)\nhttpd.serve_forever()\n";
    private static Process sServer;
    private static int sPort;

    @BeforeClass
    public static void startServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            sPort = socket.getLocalPort();
        }
        ProcessBuilder builder = new ProcessBuilder("python3", "-c", SEED).directory(new File("stubs/org-server"));
        builder.environment().put("ORG_SERVER_PORT", String.valueOf(sPort));
        sServer = builder.start();
        new BufferedReader(new InputStreamReader(sServer.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        sServer.destroy();
        // The next stand-in takes the same port: wait until this one has let it go.
        sServer.onExit().join();
    }

    private static <T> T fake(Class<T> type, String id) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getIdentifier": return id;
                case "getWebServiceUrl": return "http://127.0.0.1:" + sPort + "/MyChart/";
                case "getToken": return "tok";
                case "isFeatureAvailable": return args[0] == SupportedFeature.HOME_PAGE;
                case "getColor": return Color.BLUE;
                case "getTheme": return fake(IPETheme.class, id);
                case "hashCode": return id.hashCode();
                case "equals": return proxy == args[0];
                default:
                    Class<?> returnType = method.getReturnType();
                    return returnType == boolean.class ? false : returnType == int.class ? 0 : returnType == String.class ? id : null;
            }
        }));
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homepageLoadsFeedOfEachPersonAndFollowsTheChosenPerson() {
        Context context = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(RuntimeEnvironment.getApplication());
        IPEOrganization organization = fake(IPEOrganization.class, "ORG");
        IPEUser user = fake(IPEUser.class, "P1");
        IPEPerson ben = fake(IPEPerson.class, "P2");
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(user, ben));

        Intent intent = WPAPIHomepage.makeHomepageIntent(context, null);
        HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        idleUntil(() -> activity.getSections() != null && !activity.getSections().isEmpty());

        List<FeedSection> sections = activity.getSections();
        assertEquals(2, sections.size());
        assertEquals("P1", sections.get(0).getIdentifier());
        assertEquals("Welcome to Ann's home page.", sections.get(0).getItems().get(0).getDisplayText());
        assertTrue(feedTexts(activity).contains("Welcome to Ann's home page."));
        activity.selectPerson(ben);
        assertEquals("P2", activity.getSections().get(0).getIdentifier());
        assertEquals("You are viewing Ben's record.", activity.getSections().get(0).getItems().get(1).getDisplayText());
        idleUntil(() -> feedTexts(activity).contains("You are viewing Ben's record."));
        assertTrue(feedTexts(activity).contains("You are viewing Ben's record."));
    }

    /** A feed shown again after a pause keeps the header's latest expanded height, not an older one it held back. */
    @Test
    public void feedShownAgainKeepsTheLatestHeaderHeight() {
        WPAPIApplication.initializeApplication(RuntimeEnvironment.getApplication());
        IPEOrganization organization = fake(IPEOrganization.class, "ORG");
        IPEUser user = fake(IPEUser.class, "P1");
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        ContextProvider.get().setPersonList(organization, user, Collections.singletonList(user));
        HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class,
                WPAPIHomepage.makeHomepageIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        idleUntil(() -> activity.getSections() != null && !activity.getSections().isEmpty());

        FeedView feedView = (FeedView) activity.getHeaderView();
        feedView.setReadyForDisplay(false);
        feedView.setFullyExpandedOffset(500);
        feedView.setReadyForDisplay(true);
        feedView.setFullyExpandedOffset(700);
        feedView.setReadyForDisplay(false);
        feedView.setReadyForDisplay(true);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView feed = activity.findViewById(com.brivitra.patientengagement.homepage.R.id.wp_home_recycler_view);
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 4000);
        assertEquals(700 - HeaderDimensions.getCollapsedBackgroundHeight(activity),
                feed.findViewHolderForAdapterPosition(0).itemView.getLayoutParams().height);
    }

    /** The texts of the feed cells laid out on screen. */
    private static List<String> feedTexts(HomepageActivity activity) {
        RecyclerView feed = activity.findViewById(com.brivitra.patientengagement.homepage.R.id.wp_home_recycler_view);
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 4000);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView text = feed.getChildAt(i).findViewById(com.brivitra.patientengagement.homepage.R.id.wp_feed_item_text);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * H10: sharing Ben's record with a named person shows the code that the server made for them.
     */
    @Test
    public void shareEverywhereShowsTheCodeFromTheServer() {
        IPEOrganization organization = fake(IPEOrganization.class, "ORG");
        IPEUser user = fake(IPEUser.class, "P1");
        IPEPatient ben = fake(IPEPatient.class, "P2");
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(user, ben));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareEverywhereFragment share = ShareEverywhereFragment.newInstance(new PatientContext("ORG", "P1", "P2"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, share).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = (AlertDialog) ((DialogFragment) share.getChildFragmentManager()
                .findFragmentByTag("ShareEverywhereFragment#ALERT")).getDialog();
        ((EditText) alert.findViewById(R.id.wp_share_everywhere_alert_edittext)).setText("Dr Lee");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> share.getChildFragmentManager().findFragmentByTag("ShareEverywhereFragment#TOKEN") != null);

        View card = share.getChildFragmentManager().findFragmentByTag("ShareEverywhereFragment#TOKEN").getView();
        String code = ((TextView) card.findViewById(R.id.wp_share_everywhere_share_token)).getText().toString();
        assertTrue(code.matches("[A-Z2-9]{10}"));
        assertTrue(((TextView) card.findViewById(R.id.wp_share_everywhere_token_instructions)).getText().toString().contains("Dr Lee"));
    }

    /** H10: a name typed before the app went to the background can still be sent when it returns. */
    @Test
    public void shareEverywhereRequestStaysEnabledWhenTheAppReturns() {
        IPEOrganization organization = fake(IPEOrganization.class, "ORG");
        IPEUser user = fake(IPEUser.class, "P1");
        IPEPatient ben = fake(IPEPatient.class, "P2");
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(user, ben));
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ShareEverywhereFragment share = ShareEverywhereFragment.newInstance(new PatientContext("ORG", "P1", "P2"));
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, share).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = (AlertDialog) ((DialogFragment) share.getChildFragmentManager()
                .findFragmentByTag("ShareEverywhereFragment#ALERT")).getDialog();
        ((EditText) alert.findViewById(R.id.wp_share_everywhere_alert_edittext)).setText("Dr Lee");
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
