package com.brivitra.patientengagement.homepage.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.homepage.HomepageActivity;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedSection;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIHomepage;
import epic.mychart.android.library.api.classes.WPAPIApplication;

/**
 * H1's harmless mistake: a homepage opened with a sign-in token the server no longer knows gets no
 * feed cells from the server stand-in, only the feed's error item. (H1 itself, the feed cells of a
 * signed-in account, is HomepageJobsTest's first test.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomepageFeedJobTest {
    private OrgServerStandIn mServer;

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private <T> T fake(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getIdentifier": return "jsmith";
                case "getWebServiceUrl": return mServer.url;
                case "getToken": return "stale";
                case "isFeatureAvailable": return args[0] == SupportedFeature.HOME_PAGE;
                case "getColor": return Color.BLUE;
                case "getTheme": return fake(IPETheme.class);
                case "hashCode": return 1;
                case "equals": return proxy == args[0];
                default:
                    Class<?> returnType = method.getReturnType();
                    return returnType == boolean.class ? false : returnType == int.class ? 0 : returnType == String.class ? "jsmith" : null;
            }
        }));
    }

    @Test
    public void staleTokenShowsTheFeedErrorInsteadOfCells() throws Exception {
        mServer = OrgServerStandIn.start();
        WPAPIApplication.initializeApplication(RuntimeEnvironment.getApplication());
        IPEOrganization organization = fake(IPEOrganization.class);
        IPEUser user = fake(IPEUser.class);
        ContextProvider.get().setContext(organization, Collections.singletonList(user));
        ContextProvider.get().setPersonList(organization, user, Collections.singletonList(user));

        HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class,
                WPAPIHomepage.makeHomepageIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        while ((activity.getSections() == null || activity.getSections().isEmpty()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<FeedSection> sections = activity.getSections();
        assertEquals(1, sections.size());
        assertNull(sections.get(0).getIdentifier());
        assertEquals(1, sections.get(0).getItems().size());
        assertTrue(sections.get(0).getItems().get(0) instanceof ErrorFeedItem);
    }
}
