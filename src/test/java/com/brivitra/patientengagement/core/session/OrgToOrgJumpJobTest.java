package com.brivitra.patientengagement.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.brivitra.patientengagement.core.mychartweb.GetLoginTokenResponse;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * A link that points at another organisation: this app is branded for one organisation, so the
 * jump is refused, the user stays signed in and no token login is left to launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrgToOrgJumpJobTest {

    @Test
    public void aLinkToAnotherOrganisationIsRefusedInTheBrandedApp() {
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        WebServer server = WebServer.getWebServer(app);
        ContextProvider.get().setContext(server, Collections.emptyList());
        GetLoginTokenResponse data = new Gson().fromJson("{\"RedirectURL\":\"https://other.example.org/MyChart/"
                + "Authentication/Login?token=jump1\",\"SupportsMobileTokenJump\":true,\"CELocationID\":\"ORG2\"}",
                GetLoginTokenResponse.class);
        MyChartWebArgs args = new MyChartWebArgs(new UserContext(server.getIdentifier(), "jsmith"), null,
                "handleepichttp", Collections.singletonList(new Parameter("epichttp", "epichttp://home")));

        List<Boolean> results = new ArrayList<>();
        MyChartOrgToOrgJumpManager.tryToJumpToRemoteOrg(app, data, args, results::add);

        assertEquals(Collections.singletonList(false), results);
        assertFalse(MyChartOrgToOrgJumpManager.hasLaunchUri());
        assertNotNull(ContextProvider.get().getContext());
    }
}
