package epic.mychart.android.library.personalize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.classes.WPAPIPersonManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.listeners.IWPPersonManagerListener;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.AuthenticationStatusHolder;
import epic.mychart.android.library.general.PatientAccount;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * T2: a nickname, a photo and a colour chosen on the personalize screen are saved by the server
 * stand-in and read back by the person manager; a nickname over 20 characters is refused unsent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonalizeScreenJobTest {
    private OrgServerStandIn mServer;
    private final WPAPIError[] mResult = new WPAPIError[1];
    private final boolean[] mDone = new boolean[1];
    private final IWPPersonManagerListener mListener = new IWPPersonManagerListener() {
        public void onColorSetForPerson(IWPPerson person, WPAPIError error) { mResult[0] = error; mDone[0] = true; }
        public void onNicknameSetForPerson(IWPPerson person, WPAPIError error) { mResult[0] = error; mDone[0] = true; }
        public void onPhotoSetForPerson(IWPPerson person, WPAPIError error) { }
    };

    @Before
    public void setUp() throws Exception {
        mServer = OrgServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        signIn(app, mServer.url);
    }

    @After
    public void tearDown() {
        mServer.stop();
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.NOT_AUTHENTICATED);
    }

    @Test
    public void nicknameOnScreenAndColourAreSavedAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = ComponentActivity.makeIntent(app, PersonalizeFragment.newInstance(SessionUtil.getCurrentUserContext()));
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.wp_recycler_view);
        ((EditText) list.getChildAt(0).findViewById(R.id.wp_personalize_person_nickname)).setText("Jo");
        choosePhoto(activity, list);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.wp_personalize_person_colors)).getChildAt(2).performClick();
        activity.onMenuItemSelected(0, new RoboMenuItem(R.id.wp_menu_personalize_save));
        for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        int teal = WPAPIPersonManager.getAvailableColors(app)[2];
        assertEquals("Jo", WPAPIPersonManager.getPersonList().get(0).getNickname());
        assertEquals(teal, ((PatientAccount) WPAPIPersonManager.getPersonList().get(0)).getColor(app));
        String login = post(mServer.url + "authenticate", "{\"Username\":\"jsmith\",\"Password\":\"Winter2026!\"}");
        assertTrue(login, login.contains("\"Nickname\": \"Jo\"") && login.contains("\"Color\": 3")
                && login.contains("\"Photo\": \""));
    }

    @Test
    public void tooLongNicknameIsRefusedUnsent() throws Exception {
        IWPPerson riley = WPAPIPersonManager.getPersonList().get(1);
        WPAPIPersonManager.setNickname(RuntimeEnvironment.getApplication(), "Riley the Magnificent", riley, mListener);
        assertTrue(mDone[0]);
        assertNotNull(mResult[0]);
        assertEquals("Riley", WPAPIPersonManager.getPersonList().get(1).getNickname());
    }

    /** Taps the first person's photo, picks "choose an existing photo" and returns a picked image. */
    private static void choosePhoto(ComponentActivity activity, RecyclerView list) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        list.getChildAt(0).findViewById(R.id.wp_personalize_person_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                dialog = (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        ListView options = dialog.getListView();
        String choose = activity.getString(R.string.wp_personalize_select_photo_button);
        for (int i = 0; i < options.getCount(); i++) {
            if (choose.equals(options.getItemAtPosition(i))) {
                options.performItemClick(options.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** jsmith, with the stand-in's session token, and the people on jsmith's account. */
    private static void signIn(Context context, String url) {
        IPEUser user = new IPEUser() {
            public String getIdentifier() { return "p1"; }
            public String getName() { return "Jordan Smith"; }
            public String getNickname() { return "Jordan"; }
            public int getColor(Context c) { return 0; }
            public String getWebServiceUrl(UrlType urlType) { return url; }
            public String getToken(TokenType tokenType) { return "tok"; }
            public String getLocaleString() { return "en-US"; }
            public String getCommandLocaleString() { return "en-US"; }
            public String getDeviceID() { return "device"; }
            public boolean hasSecurityPoint(String securityPoint) { return "PERSONALIZE".equals(securityPoint); }
            public void getPhoto(Context c, boolean useDefaultPhoto, IImageLoaderListener listener) { }
            public String getSessionAffinityCookie() { return null; }
            public void setSessionAffinityCookie(String cookie) { }
            public void setIsLoginWithCentral(boolean isLoginWithCentral) { }
        };
        WebServer organization = WebServer.getWebServer(context);
        WebServer.currentServer = organization;
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(
                new PatientAccount("p1", "Jordan Smith", "Jordan", 0, null, Collections.emptySet()),
                new PatientAccount("p2", "Riley Smith", "Riley", 0, null, Collections.emptySet())));
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.FULLY_AUTHENTICATED);
        ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HomePage, new IHomePageComponentAPI() {
            public void notifyFeedInvalidated(Context c) { }
            public ComponentAccessResult getHomepageAccessResult() { return ComponentAccessResult.ACCESS_ALLOWED; }
            public Intent makeHomepageIntent(Context c, String deepLinkUrl) { return null; }
            public boolean getOnboardingCompleteStatus(Context c, UserContext userContext) { return true; }
        });
    }
}
