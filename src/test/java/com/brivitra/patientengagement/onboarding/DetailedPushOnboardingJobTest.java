package com.brivitra.patientengagement.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * The login's push-notification step: the onboarding screen is walked through (Next, then the
 * enable button) and its completion reaches a not-exported receiver on the app context, as the
 * login listens for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailedPushOnboardingJobTest {

    @Test
    public void enablingEndsTheFlowWithTheCompletionBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        ActivityController<DetailedPushNotificationsOnboardingActivity> controller =
                Robolectric.buildActivity(DetailedPushNotificationsOnboardingActivity.class,
                        new Intent(app, DetailedPushNotificationsOnboardingActivity.class));
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        DetailedPushNotificationsOnboardingActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        tap(activity.getWindow().getDecorView(), app.getString(R.string.wp_onboarding_detailed_push_intro_positive_button_text));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(received.isEmpty());
        tap(activity.getWindow().getDecorView(), app.getString(R.string.wp_onboarding_detailed_push_details_positive_button_text));
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertTrue(activity.isFinishing());
    }

    private static void tap(View root, String text) {
        SemanticsNode node = find(root, text);
        for (SemanticsNode n = node; n != null; n = n.getParent()) {
            if (n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
                AccessibilityAction<Function0<Boolean>> click = n.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
                click.getAction().invoke();
                return;
            }
        }
        throw new AssertionError("nothing to tap: " + text);
    }

    private static SemanticsNode find(View v, String text) {
        if (v instanceof ViewRootForTest) {
            return find(((RootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), text);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                SemanticsNode found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode find(SemanticsNode node, String text) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())
                && node.getConfig().get(SemanticsProperties.INSTANCE.getText()).toString().contains(text)
                && node.getBoundsInRoot().getLeft() >= 0 && node.getBoundsInRoot().getLeft() < 2000) {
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
