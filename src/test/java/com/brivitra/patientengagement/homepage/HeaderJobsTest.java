package com.brivitra.patientengagement.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The homepage header: it shows the signed-in person, and choosing another person in its proxy
 * selection switches the homepage to that person. The proxy splash screen opens the person picked
 * at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeaderJobsTest {
    private IPEUser mAnn;
    private IPEPerson mBen;

    private static <T> T fake(Class<T> type, String id, String name) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getIdentifier": return id;
                case "getNickname": case "getName": return name;
                case "getWebServiceUrl": return "http://127.0.0.1:1/MyChart/";
                case "getColor": return Color.BLUE;
                case "getTheme": return fake(IPETheme.class, id, name);
                case "hashCode": return id.hashCode();
                case "equals": return proxy == args[0];
                default:
                    Class<?> returnType = method.getReturnType();
                    return returnType == boolean.class ? false : returnType == int.class ? 0 : returnType == String.class ? id : null;
            }
        }));
    }

    @Before
    public void signIn() {
        signIn("ORG");
    }

    private void signIn(String organizationId) {
        IPEOrganization organization = fake(IPEOrganization.class, organizationId, "Org");
        mAnn = fake(IPEUser.class, "P1", "Ann");
        mBen = fake(IPEPerson.class, "P2", "Ben");
        ContextProvider.get().setContext(organization, Collections.singletonList(mAnn));
        ContextProvider.get().setPersonList(organization, mAnn, Arrays.asList(mAnn, mBen));
    }

    private static String shownName(HomepageActivity activity) {
        return ((TextView) activity.getHeader().findViewById(R.id.wp_profile_name_label)).getText().toString();
    }

    @Test
    public void headerShowsTheSignedInPerson() {
        HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        assertEquals("Ann", shownName(activity));
    }

    @Test
    public void choosingAnotherPersonInTheProxySelectionSwitchesThePerson() {
        HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        activity.getHeader().findViewById(R.id.wp_tap_target_proxy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewGroup rows = activity.getHeader().findViewById(R.id.wp_list_content);
        View benRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.wp_text);
            if ("Ben".contentEquals(label.getText())) {
                benRow = rows.getChildAt(i);
            }
        }
        benRow.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertSame(mBen, activity.getCurrentPerson());
        assertEquals("Ben", shownName(activity));
        assertEquals(false, activity.getHeader().isProxySelectionShown());
    }

    @Test
    public void splashScreenOpensThePersonPickedAtStart() {
        // An organization where no one has been remembered yet.
        signIn("ORG-SPLASH");
        HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        pickOnSplashScreen(activity, "Ben");

        assertSame(mBen, activity.getCurrentPerson());
        assertEquals("Ben", shownName(activity));
        assertNull(activity.findViewById(R.id.wp_splash_screen_selection));
    }

    /** A choice not remembered is asked for again next time; a remembered one opens that person at once. */
    @Test
    public void splashScreenRemembersOnlyWhenAsked() {
        signIn("ORG-REMEMBER");
        pickOnSplashScreen(Robolectric.buildActivity(HomepageActivity.class).setup().get(), "Ben");
        HomepageActivity next = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        assertNotNull(next.findViewById(R.id.wp_splash_screen_selection));

        next.findViewById(R.id.wp_remember_switch).performClick();
        pickOnSplashScreen(next, "Ben");
        next = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        assertNull(next.findViewById(R.id.wp_splash_screen_selection));
        assertSame(mBen, next.getCurrentPerson());
        assertEquals("Ben", shownName(next));
    }

    private static void pickOnSplashScreen(HomepageActivity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = activity.findViewById(R.id.wp_person_list);
        View card = null;
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView label = row.getChildAt(i).findViewById(R.id.wp_person_label);
                if (name.contentEquals(label.getText())) {
                    card = row.getChildAt(i);
                }
            }
        }
        card.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
