package com.brivitra.patientengagement.core.utilities;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

/**
 * Tells what accessibility services are on and speaks through them.
 */
public final class AccessibilityUtil {

    private AccessibilityUtil() {
    }

    /**
     * @return Whether a screen reader (spoken feedback with touch exploration) is on.
     */
    public static boolean isTalkBackEnabled(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null || !manager.isEnabled() || !manager.isTouchExplorationEnabled()) {
            return false;
        }
        return !manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty();
    }

    public static boolean isAnyAccessibilityServiceEnabled(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    /**
     * @return Whether the user turned animations off (animator duration scale 0).
     */
    public static boolean isReduceAnimationsEnabled(Context context) {
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    /**
     * Has the screen reader speak the text, if one is on.
     */
    public static void announceWithTalkBack(Activity activity, CharSequence text) {
        announceWithTalkBack(activity == null ? null : activity.getWindow().getDecorView(), text);
    }

    /**
     * Has the screen reader speak the text, if one is on.
     */
    public static void announceWithTalkBack(View view, CharSequence text) {
        if (view != null && isTalkBackEnabled(view.getContext())) {
            view.announceForAccessibility(text);
        }
    }
}
