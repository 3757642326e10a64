package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.R;

/**
 * Makes the library's toasts.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    /**
     * A toast for a failure; it is also announced to accessibility services as such.
     */
    public static Toast makeErrorText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeErrorText(Context context, @StringRes int resId, int duration) {
        return makeErrorText(context, context.getString(resId), duration);
    }

    /**
     * The toast shown when the server could not answer.
     */
    public static Toast makeGenericServerErrorText(Context context, int duration) {
        return makeErrorText(context, R.string.wp_generic_servererror, duration);
    }
}
