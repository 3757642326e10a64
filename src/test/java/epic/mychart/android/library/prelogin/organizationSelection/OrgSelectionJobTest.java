package epic.mychart.android.library.prelogin.organizationSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.fragments.AddOrgFragment;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.CookieStore;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The organisation card's "add" page opens the organisation selection: it lists the phonebook's
 * organisations, choosing one starts its login, and a search that matches nothing lists none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrgSelectionJobTest {
    private OrgServerStandIn mServer;
    private final List<ActivityController<?>> mScreens = new ArrayList<>();
    private BroadcastReceiver mLaunchReceiver;

    @After
    public void tearDown() {
        // Local broadcasts are the JVM's: left registered, the receiver would take later tests' login launches.
        if (mLaunchReceiver != null) {
            BroadcastManager.unregisterReceiver(RuntimeEnvironment.getApplication(), mLaunchReceiver);
        }
        // The screens close as when the user leaves them, so that no composition outlives the test.
        for (ActivityController<?> screen : mScreens) {
            screen.pause().stop().destroy();
        }
        // The frame the closed screens had asked for still comes, so Compose asks for the next test's frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mServer.stop();
    }

    @Test
    public void listsThePhonebookChoosesOneAndSearches() throws Exception {
        mServer = OrgServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        // The stand-in listens on a port of its own: its phonebook is set as the custom one.
        CookieStore.putString(MyChartManager.sPrefKeyCustomServer, mServer.url + "phonebook.xml");
        List<LoginWorkflowData> launched = new ArrayList<>();
        mLaunchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                launched.add((LoginWorkflowData) intent.getSerializableExtra(LoginFragment.EXTRA_LOGIN_WORKFLOW_DATA));
            }
        };
        BroadcastManager.registerLocalReceiver(app, mLaunchReceiver, LoginFragment.ACTION_LAUNCH_LOGIN_WORKFLOW);

        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        host.setup();
        mScreens.add(host);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AddOrgFragment()).commitNow();
        host.get().findViewById(R.id.wp_login_add_org_button).performClick();
        Intent intent = shadowOf(host.get()).getNextStartedActivity();

        ActivityController<OrgSelectionActivity> controller = Robolectric.buildActivity(OrgSelectionActivity.class, intent);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        mScreens.add(controller);
        View root = controller.setup().get().getWindow().getDecorView();
        waitFor(() -> find(root, "Lakeshore Community Clinics") != null);
        assertNotNull(find(root, "Hudson Valley Health"));

        click(find(root, "Hudson Valley Health"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, launched.size());
        assertEquals("HUDSONVALLEY", launched.get(0).getOrgId());

        setText(root, "Zzyzx");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(root, "Hudson Valley Health"));
        assertNull(find(root, "Lakeshore Community Clinics"));
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(SemanticsNode node) {
        for (SemanticsNode n = node; n != null; n = n.getParent()) {
            if (n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
                AccessibilityAction<Function0<Boolean>> click = n.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
                click.getAction().invoke();
                return;
            }
        }
        throw new AssertionError("nothing to click");
    }

    private static void setText(View root, String text) {
        SemanticsNode field = findTextField(semantics(root));
        assertNotNull(field);
        AccessibilityAction<Function1<AnnotatedString, Boolean>> setText = field.getConfig().get(SemanticsActions.INSTANCE.getSetText());
        setText.getAction().invoke(new AnnotatedString(text, new ArrayList<>(), new ArrayList<>()));
    }

    private static SemanticsNode findTextField(SemanticsNode node) {
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getSetText())) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = findTextField(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static SemanticsNode semantics(View v) {
        if (v instanceof ViewRootForTest) {
            // Lazy lists compose their rows when measured; Robolectric draws no frame that would.
            ((RootForTest) v).measureAndLayoutForTest();
            return ((RootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                SemanticsNode found = semantics(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode find(View root, String text) {
        SemanticsNode node = semantics(root);
        return node == null ? null : find(node, text);
    }

    private static SemanticsNode find(SemanticsNode node, String text) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())
                && node.getConfig().get(SemanticsProperties.INSTANCE.getText()).toString().contains(text)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
