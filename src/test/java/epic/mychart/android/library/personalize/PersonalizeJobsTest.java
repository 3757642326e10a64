package epic.mychart.android.library.personalize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.classes.WPAPIPersonManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.listeners.IWPPersonManagerListener;
import epic.mychart.android.library.general.AuthenticationStatusHolder;
import epic.mychart.android.library.general.PatientAccount;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * T2: a nickname set through the person manager is sent to the organisation's
 * SavePersonalPreferences and, once accepted, is what getPersonList reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonalizeJobsTest {
    private HttpServer mServer;
    private String mRequest;

    @After
    public void tearDown() {
        mServer.stop(0);
        ContextProvider.get().clearContext();
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.NOT_AUTHENTICATED);
    }

    @Test
    public void nicknameIsSavedAndReadBack() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mRequest = exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "{\"Success\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        signIn(app, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/MyChart/");

        IWPPerson ben = WPAPIPersonManager.getPersonList().get(1);
        WPAPIError[] result = new WPAPIError[1];
        boolean[] done = new boolean[1];
        WPAPIPersonManager.setNickname(app, "Benny", ben, new IWPPersonManagerListener() {
            public void onColorSetForPerson(IWPPerson person, WPAPIError error) { }
            public void onNicknameSetForPerson(IWPPerson person, WPAPIError error) { result[0] = error; done[0] = true; }
            public void onPhotoSetForPerson(IWPPerson person, WPAPIError error) { }
        });
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(done[0]);
        assertNull(result[0]);
        assertTrue(mRequest, mRequest.startsWith("/MyChart/_2019/Preferences/SavePersonalPreferences "));
        assertTrue(mRequest, mRequest.contains("\"PersonID\":\"p2\",\"Nickname\":\"Benny\""));
        assertEquals("Benny", WPAPIPersonManager.getPersonList().get(1).getNickname());
    }

    private static void signIn(Context context, String url) {
        IPEUser user = new IPEUser() {
            public String getIdentifier() { return "ann"; }
            public String getName() { return "Ann Lee"; }
            public String getNickname() { return "Ann"; }
            public int getColor(Context c) { return 0; }
            public String getWebServiceUrl(UrlType urlType) { return url; }
            public String getToken(TokenType tokenType) { return "token"; }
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
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(
                new PatientAccount("p1", "Ann Lee", null, 0, null, Collections.emptySet()),
                new PatientAccount("p2", "Ben Lee", null, 0, null, Collections.emptySet())));
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.FULLY_AUTHENTICATED);
        ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HomePage, new IHomePageComponentAPI() {
            public void notifyFeedInvalidated(Context c) { }
            public ComponentAccessResult getHomepageAccessResult() { return ComponentAccessResult.ACCESS_ALLOWED; }
            public Intent makeHomepageIntent(Context c, String deepLinkUrl) { return null; }
            public boolean getOnboardingCompleteStatus(Context c, UserContext userContext) { return true; }
        });
    }
}
