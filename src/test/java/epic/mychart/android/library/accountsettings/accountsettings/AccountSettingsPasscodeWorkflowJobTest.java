package epic.mychart.android.library.accountsettings.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.passcode.PasscodeSettingJobTest;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.PasscodeUtil;

/**
 * T1 (the Compose account settings): the passcode row opens the passcode workflow, and a passcode
 * set there registers this device with the server stand-in, so passcodeLogin's credentials sign in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSettingsPasscodeWorkflowJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @After
    public void tearDown() {
        PasscodeUtil.turnOffPasscode(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passcodeSetInWorkflowSignsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        ComponentActivity settings = Robolectric.buildActivity(ComponentActivity.class, AccountSettingsFragment.makeIntent(app)).setup().get();
        String passcodeRow = app.getString(R.string.acct_passcode_title);
        SemanticsNode row = await(settings, n -> has(n, passcodeRow) && n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()));
        row.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        Intent next = shadowOf(settings).getNextStartedActivity();

        ComponentActivity workflow = Robolectric.buildActivity(ComponentActivity.class, next).setup().get();
        ((EditText) awaitView(workflow, v -> v instanceof EditText)).setText("1234");
        String finish = app.getString(R.string.wp_generic_finish);
        awaitView(workflow, v -> v instanceof TextView && finish.contentEquals(((TextView) v).getText()) && v.isEnabled()).performClick();
        for (long end = System.currentTimeMillis() + 10000; !workflow.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(workflow.isFinishing());
        assertEquals("1234", DeviceSettingsUtil.getPasscode());

        PasscodeSettingJobTest.assertPasscodeSignsIn(mServer, "1234");
    }

    private static boolean has(SemanticsNode node, String text) {
        return (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())
                && node.getConfig().get(SemanticsProperties.INSTANCE.getText()).toString().contains(text))
                || (node.getConfig().contains(SemanticsProperties.INSTANCE.getContentDescription())
                && node.getConfig().get(SemanticsProperties.INSTANCE.getContentDescription()).toString().contains(text));
    }

    private static SemanticsNode await(FragmentActivity activity, Predicate<SemanticsNode> match) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            SemanticsNode found = find(activity.getWindow().getDecorView(), match);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("not on screen");
    }

    private static View awaitView(FragmentActivity activity, Predicate<View> match) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            View found = findView(activity.getWindow().getDecorView(), match);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no such view");
    }

    private static View findView(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findView(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode find(View v, Predicate<SemanticsNode> match) {
        if (v instanceof ViewRootForTest) {
            return find(((RootForTest) v).getSemanticsOwner().getRootSemanticsNode(), match);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SemanticsNode found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode find(SemanticsNode node, Predicate<SemanticsNode> match) {
        if (match.test(node)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
