/*
 * Builds a Material Snackbar from optional settings collected by the nested Builder, which passes
 * them all to a private constructor that creates the Snackbar, styles its message and action, and
 * registers itself as the action's click handler. Integer settings use -1 to mean unset, and the
 * color settings are color resource IDs resolved through ContextCompat. A click on the action is
 * turned into a string and passed to OnSnackBarActionListener. Callers must call build before
 * show, since show uses the Snackbar that build stores.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmetia.medinav3.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtils implements View.OnClickListener {

    /**
     * Receives the action label that was clicked, taken from the resource or from the plain string
     * as onClick decides.
     */
    public interface OnSnackBarActionListener {
        void onClick(String action);
    }

    private Snackbar snackbar;
    private final OnSnackBarActionListener listener;
    private final String action;
    private final int actionResource;
    private final Context context;

    /**
     * A message must come from textResource or text, since every later step uses the Snackbar
     * created here. When both are given, text wins because its make call runs second and replaces
     * the first Snackbar.
     */
    private SnackBarUtils(View rootView,
                          Context context,
                          int textResource,
                          String text,
                          int textColor,
                          int actionResource,
                          String action,
                          int actionTextColor,
                          int backgroundColor,
                          int duration,
                          OnSnackBarActionListener listener) {

        this.listener = listener;
        this.actionResource = actionResource;
        this.action = action;
        this.context = context;

        if (textResource != -1) {
            snackbar = Snackbar.make(rootView, textResource, duration);
        }

        if (text != null) {
            snackbar = Snackbar.make(rootView, text, duration);
        }

        // Both action forms may be applied; the string call runs last, so its label is the one
        // shown on the button.
        if (actionResource != -1) {
            snackbar.setAction(actionResource, this);
        }

        if (action != null) {
            snackbar.setAction(action, this);
        }

        // An unset action color falls back to R.color.colorPrimary, and an unset message color
        // below falls back to R.color.white.
        if (actionTextColor != -1) {
            snackbar.setActionTextColor(ContextCompat.getColor(context, actionTextColor));
        } else {
            snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // Let the message text span up to four lines and apply its color
        int snackbarTextId = com.google.android.material.R.id.snackbar_text;
        TextView textView = snackbar.getView().findViewById(snackbarTextId);
        textView.setMaxLines(4);
        if (textColor != -1) {
            textView.setTextColor(ContextCompat.getColor(context, textColor));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        // With no background color the Snackbar keeps its default background.
        if (backgroundColor != -1) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        }
    }

    private Snackbar getSnackBar() {
        return snackbar;
    }

    @Override
    public void onClick(View v) {
        // The resource label takes priority over the string label, so with both set the listener
        // gets the resource text even though the button shows the string. With neither set,
        // nothing is reported.
        if (listener != null) {
            if (actionResource != -1) {
                listener.onClick(context.getString(actionResource));
            } else if (action != null) {
                listener.onClick(action);
            }
        }
    }

    /**
     * Every field starts at the same -1 or null sentinel that the constructor treats as unset, so
     * only the setters actually called change the result.
     */
    public static class Builder {
        private Snackbar snackbar;
        private int textResource = -1;
        private String text = null;
        private int textColor = -1;
        private int actionResource = -1;
        private String action = null;
        private int actionTextColor = -1;
        private int backgroundColor = -1;
        private int duration = -1;
        private OnSnackBarActionListener listener = null;
        private View rootView = null;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Creates a new Snackbar on each call and keeps the latest one for show. rootView must be
         * set first, because Snackbar.make needs a view from which to find a parent.
         */
        public Snackbar build() {
            return  snackbar = new SnackBarUtils(rootView,
                    context,
                    textResource,
                    text,
                    textColor,
                    actionResource,
                    action,
                    actionTextColor,
                    backgroundColor,
                    duration,
                    listener).getSnackBar();
        }

        public void show() {
            snackbar.show();
        }

        public Builder setMessage(int textResource) {
            this.textResource = textResource;
            return this;
        }

        public Builder setMessage(String text) {
            this.text = text;
            return this;
        }

        public Builder setMessageTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setAction(int actionResource) {
            this.actionResource = actionResource;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setActionTextColor(int actionTextColor) {
            this.actionTextColor = actionTextColor;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(OnSnackBarActionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setRootView(View view) {
            this.rootView = view;
            return this;
        }
    }
}
