/*
 * Shows an optional title, a message and up to two buttons, all read from the argument bundle when
 * the view is created. Factory methods fill that bundle, and callers register click listeners and
 * the caps setting before the dialog is shown. onCreateView inflates the layout once, hides
 * whatever has no text and wires up the listeners. Subclasses may pick another layout and reuse
 * the protected helpers. The inflated view is kept in a field and detached from its parent when
 * the view is destroyed, so it can be reused.
 */
package com.evmetia.medinav3.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evmetia.medinav3.R;

/**
 * Base dialog that manages a title, a message, a positive and a negative button
 */
public class BaseDialog extends DialogFragment {
    private static final String BASE_DIALOG_TITLE = "title";
    protected static final String BASE_DIALOG_MESSAGE = "message";
    protected static final String BASE_DIALOG_POSITIVE_TEXT = "positiveText";
    protected static final String BASE_DIALOG_NEGATIVE_TEXT = "negativeText";

    private View.OnClickListener onPositiveButtonClickListener;
    private View.OnClickListener onNegativeButtonClickListener;
    private boolean isButtonTextAllCaps = true;

    private int mDialogLayout;

    protected View view;

    public static BaseDialog newInstance(String title, String message, String positiveText, String negativeText) {
        BaseDialog frag = new BaseDialog();
        Bundle args = new Bundle();
        args.putString(BASE_DIALOG_TITLE, title);
        args.putString(BASE_DIALOG_MESSAGE, message);
        args.putString(BASE_DIALOG_POSITIVE_TEXT, positiveText);
        args.putString(BASE_DIALOG_NEGATIVE_TEXT, negativeText);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Leaves out the title key, so the title view ends up hidden.
     */
    public static BaseDialog newInstanceNoTitle(String message, String positiveText, String negativeText) {
        BaseDialog frag = new BaseDialog();
        Bundle args = new Bundle();
        args.putString(BASE_DIALOG_MESSAGE, message);
        args.putString(BASE_DIALOG_POSITIVE_TEXT, positiveText);
        args.putString(BASE_DIALOG_NEGATIVE_TEXT, negativeText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        // Sets the default layout. A subclass that wants another layout must call setDialogLayout
        // after super.onCreate, because this call overwrites any earlier value.
        setDialogLayout(R.layout.dialog_base_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null, message = null, positiveText = null, negativeText = null;

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(BASE_DIALOG_TITLE);
            message = args.getString(BASE_DIALOG_MESSAGE);
            positiveText = args.getString(BASE_DIALOG_POSITIVE_TEXT);
            negativeText = args.getString(BASE_DIALOG_NEGATIVE_TEXT);
        } else {
            // Without arguments every text stays null, so the title and both buttons are hidden
            // and the message is empty.
            Log.e(BaseDialog.class.getSimpleName(), "onCreateView: Invalid BaseDialog call, no arguments found");
        }

        inflateDialog(inflater, container);

        setDialogTitle(title);
        setMessageText(message);

        Button btnDialogPositive = view.findViewById(R.id.btnDialogPositive);
        Button btnDialogNegative = view.findViewById(R.id.btnDialogNegative);

        if (TextUtils.isEmpty(positiveText)) {
            btnDialogPositive.setVisibility(View.GONE);
        } else {
            btnDialogPositive.setText(positiveText);
            // Listeners are attached only here, so they must be set before the view is created.
            // With none set, the button still shows but a click does nothing.
            btnDialogPositive.setOnClickListener(onPositiveButtonClickListener);
        }

        if (TextUtils.isEmpty(negativeText)) {
            btnDialogNegative.setVisibility(View.GONE);
            // With no negative button the separator is hidden too; layouts that have no separator
            // are tolerated.
            View buttonsSeparator = view.findViewById(R.id.dialog_buttons_separator);
            if (buttonsSeparator != null) {
                buttonsSeparator.setVisibility(View.GONE);
            }
        } else {
            btnDialogNegative.setText(negativeText);
            btnDialogNegative.setOnClickListener(onNegativeButtonClickListener);
        }

        // This only turns caps off; when the flag is true the buttons keep the layout's own
        // setting.
        if (!isButtonTextAllCaps) {
            btnDialogPositive.setAllCaps(false);
            btnDialogNegative.setAllCaps(false);
        }

        // getDialog returns the dialog built in onCreateDialog, which the fragment creates before
        // this view. Touches outside that dialog do not dismiss it.
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        setDialogBackgroundDrawable(dialog);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // An anonymous Dialog subclass replaces the plain dismiss-on-back behaviour.
            dialog = new Dialog(activity, getTheme()) {
                @Override
                public void onBackPressed() {
                    // Pressing back finishes the activity and the ones below it in the task.
                    activity.finishAffinity();
                }
            };
        } else {
            Log.e(BaseDialog.class.getSimpleName(), "onCreateDialog: There is no activity to create BaseDialog instance");
            dialog = null;
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            // The cached view is detached because inflateDialog reuses it on the next
            // onCreateView, and a view that still has a parent cannot be added again.
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) vg.removeAllViews();
        }
    }

    public void setOnPositiveButtonClickListener(View.OnClickListener onPositiveButtonClickListener) {
        this.onPositiveButtonClickListener = onPositiveButtonClickListener;
    }

    public void setOnNegativeButtonClickListener(View.OnClickListener onNegativeButtonClickListener) {
        this.onNegativeButtonClickListener = onNegativeButtonClickListener;
    }

    /**
     * Set the naming case of the positive and negative buttons
     *
     * @param isButtonTextAllCaps true if the button names have to appear with all caps and false otherwise.
     */
    public void setButtonTextAllCaps(boolean isButtonTextAllCaps) {
        this.isButtonTextAllCaps = isButtonTextAllCaps;
    }

    protected void setMessageText(String message) {
        TextView txtMessage = view.findViewById(R.id.txtDialogMessage);
        txtMessage.setText(message);
    }

    protected void inflateDialog(LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            // Inflates only when no view is cached, and does not attach the view to the container;
            // the fragment adds it to the dialog itself.
            view = inflater.inflate(mDialogLayout, container, false);
        }
    }

    protected void setDialogBackgroundDrawable(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background means only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void setDialogTitle(String title) {
        TextView txtTitle = view.findViewById(R.id.txtDialogTitle);
        // Layouts without a title view are tolerated, and an empty title hides the view.
        if (txtTitle != null) {
            if (TextUtils.isEmpty(title)) {
                txtTitle.setVisibility(View.GONE);
            } else {
                txtTitle.setText(title);
            }
        }
    }

    protected void setDialogLayout(int dialogLayout) {
        this.mDialogLayout = dialogLayout;
    }
}
