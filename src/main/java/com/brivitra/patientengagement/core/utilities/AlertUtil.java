package com.brivitra.patientengagement.core.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Builds the library's alert dialogs as fragments, with the buttons in the organisation's tint.
 */
public final class AlertUtil {

    private AlertUtil() {
    }

    /**
     * @param theme The organisation's theme for the button colour; null keeps the default colour.
     */
    public static AlertDialogFragment makeAlertFragment(Context context, @Nullable IPETheme theme, @Nullable String title,
                                                        @Nullable String message, boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        if (theme != null) {
            fragment.mButtonColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
        }
        return fragment;
    }

    /**
     * @param userContext The user (a UserContext) whose organisation's theme colours the buttons.
     *                    Typed Object so that a call with a null theme picks the theme form.
     */
    public static AlertDialogFragment makeAlertFragment(Context context, @Nullable Object userContext, @Nullable String title,
                                                        @Nullable String message, boolean cancelable) {
        UserContext user = userContext instanceof UserContext ? (UserContext) userContext : null;
        IPETheme theme = user == null || user.getOrganization() == null ? null : user.getOrganization().getTheme();
        return makeAlertFragment(context, theme, title, message, cancelable);
    }

    /**
     * An alert dialog of at most three buttons (positive, negative, neutral).
     */
    public static class AlertDialogFragment extends DialogFragment {
        private Integer mButtonColor;
        private String mPositiveText;
        private String mNegativeText;
        private String mNeutralText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mNeutralListener;

        public void addPositiveButton(String text, @Nullable DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
        }

        public void addNegativeButton(String text, @Nullable DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
        }

        public void addNeutralButton(String text, @Nullable DialogInterface.OnClickListener listener) {
            mNeutralText = text;
            mNeutralListener = listener;
        }

        /**
         * Puts the button in the first free place: positive, then negative, then neutral.
         */
        public void addButton(String text, @Nullable DialogInterface.OnClickListener listener) {
            if (mPositiveText == null) {
                addPositiveButton(text, listener);
            } else if (mNegativeText == null) {
                addNegativeButton(text, listener);
            } else {
                addNeutralButton(text, listener);
            }
        }

        public void addOKButton(Context context, @Nullable DialogInterface.OnClickListener listener) {
            addPositiveButton(context.getString(R.string.wp_generic_ok), listener);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            Bundle args = getArguments();
            if (args != null) {
                builder.setTitle(args.getString("title"));
                builder.setMessage(args.getString("message"));
            }
            if (mPositiveText != null) {
                builder.setPositiveButton(mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                builder.setNegativeButton(mNegativeText, mNegativeListener);
            }
            if (mNeutralText != null) {
                builder.setNeutralButton(mNeutralText, mNeutralListener);
            }
            final AlertDialog dialog = builder.create();
            if (mButtonColor != null) {
                dialog.setOnShowListener(shown -> {
                    for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                        Button button = dialog.getButton(which);
                        if (button != null) {
                            button.setTextColor(mButtonColor);
                        }
                    }
                });
            }
            return dialog;
        }
    }
}
