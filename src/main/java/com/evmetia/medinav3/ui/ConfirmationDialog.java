package com.evmetia.medinav3.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.medinav3.R;

/**
 * A BaseDialog without title: a message and up to two buttons, laid out side by side or one
 * above the other.
 */
public class ConfirmationDialog extends BaseDialog {
    private static final String CONFIRMATION_DIALOG_STYLE = "confirmationStyle";
    private static final String CONFIRMATION_DIALOG_POSITIVE_COLOR = "positiveTextColor";
    private static final String CONFIRMATION_DIALOG_NEGATIVE_COLOR = "negativeTextColor";

    private boolean isMessageHTML = false;

    public enum ConfirmationStyle {
        HORIZONTAL,
        VERTICAL
    }

    public static ConfirmationDialog newInstance(String message, String positiveText, String negativeText, ConfirmationStyle style) {
        return newInstance(message, positiveText, negativeText, style, 0, 0);
    }

    /**
     * Same, with text colours for the positive and negative buttons; 0 keeps the layout's colour.
     */
    public static ConfirmationDialog newInstance(String message, String positiveText, String negativeText, ConfirmationStyle style,
                                                 int positiveTextColor, int negativeTextColor) {
        ConfirmationDialog frag = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putString(BASE_DIALOG_MESSAGE, message);
        args.putString(BASE_DIALOG_POSITIVE_TEXT, positiveText);
        args.putString(BASE_DIALOG_NEGATIVE_TEXT, negativeText);
        args.putString(CONFIRMATION_DIALOG_STYLE, style.name());
        args.putInt(CONFIRMATION_DIALOG_POSITIVE_COLOR, positiveTextColor);
        args.putInt(CONFIRMATION_DIALOG_NEGATIVE_COLOR, negativeTextColor);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogLayout(R.layout.dialog_confirmation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout buttons = result.findViewById(R.id.layoutDialogButtons);
        Bundle args = getArguments();
        // The positive button comes first in both styles.
        if (buttons != null && args != null
                && ConfirmationStyle.VERTICAL.name().equals(args.getString(CONFIRMATION_DIALOG_STYLE))) {
            buttons.setOrientation(LinearLayout.VERTICAL);
        }
        if (args != null) {
            if (args.getInt(CONFIRMATION_DIALOG_POSITIVE_COLOR) != 0) {
                ((Button) result.findViewById(R.id.btnDialogPositive)).setTextColor(args.getInt(CONFIRMATION_DIALOG_POSITIVE_COLOR));
            }
            if (args.getInt(CONFIRMATION_DIALOG_NEGATIVE_COLOR) != 0) {
                ((Button) result.findViewById(R.id.btnDialogNegative)).setTextColor(args.getInt(CONFIRMATION_DIALOG_NEGATIVE_COLOR));
            }
        }
        return result;
    }

    /**
     * Shows the message as HTML (bold, line breaks) instead of plain text; call before show.
     */
    public void setMessageHTML(boolean isMessageHTML) {
        this.isMessageHTML = isMessageHTML;
    }

    @Override
    protected void setMessageText(String message) {
        if (isMessageHTML && message != null) {
            TextView txtMessage = view.findViewById(R.id.txtDialogMessage);
            txtMessage.setText(Html.fromHtml(message));
        } else {
            super.setMessageText(message);
        }
    }
}
