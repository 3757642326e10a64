/*
 * Dialog that asks for the name of the person who will use a Share Everywhere token and reports
 * the outcome through RequestTokenListener. onCreateDialog builds an AlertDialog from a custom
 * layout, and branded button colors are applied in its show listener. onStart then sets the
 * request button's enabled state, wires the text watcher and input filter, and focuses the field.
 * The request button hands the typed name to onConfirmTokenRequest. The cancel button and a
 * cancelled dialog both call onCancelTokenRequest, and the listener may be null, in which case
 * both are ignored.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class ShareEverywhereAlertFragment extends DialogFragment {
    /**
     * Interface to listen for the alert's confirm and cancel text actions
     */
    public interface RequestTokenListener {
        void onConfirmTokenRequest(String accessorName);
        void onCancelTokenRequest();
    }
    private RequestTokenListener tokenListener;
    /**
     * Created once and reused, so onStart on every restart attaches this same instance rather than
     * a new one.
     */
    private AccessorNameTextWatcher accessorNameWatcher;

    /**
     * @return A new instance of {@link ShareEverywhereAlertFragment}.
     */
    public static ShareEverywhereAlertFragment newInstance() {
        return new ShareEverywhereAlertFragment();
    }

    /**
     * Uses the current organization's tint for both buttons; with no theme the default button
     * colors stay.
     */
    private void applyBrandedColors(AlertDialog dialog) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            return;
        }
        int tintColor = theme.getBrandedColor(getContext(),
                IPETheme.BrandedColor.TINT_COLOR);
        Button requestButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (requestButton != null) {
            requestButton.setTextColor(tintColor);
        }
        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancelButton != null) {
            cancelButton.setTextColor(tintColor);
        }
    }

    /**
     * Runs from the show listener because AlertDialog creates its buttons only when shown; called
     * earlier, getButton would return null and no color would be set.
     */
    private void onDialogShown(AlertDialog dialog, DialogInterface dialogInterface) {
        applyBrandedColors(dialog);
    }

    private void onConfirmClicked(DialogInterface dialogInterface, int which) {
        EditText editText = findEditText();
        // Falls back to an empty string when the dialog or field is missing, so the listener
        // always receives a non-null name.
        String accessorName = editText != null ? editText.getText().toString() : "";
        if (tokenListener != null) {
            tokenListener.onConfirmTokenRequest(accessorName);
        }
    }

    /**
     * Runs from a posted message, after requestFocus, so the keyboard is requested for a field
     * that already has focus; it also reads the alert message aloud for screen-reader users.
     */
    private void focusAndAnnounce(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        editText.announceForAccessibility(getContext().getString(R.string.wp_share_everywhere_alert_message));
    }

    /**
     * Called from onStart, after the dialog's views exist; it returns without changes if the field
     * cannot be found.
     */
    private void setupTextField() {
        EditText editText = findEditText();
        if (editText == null) {
            return;
        }
        if (accessorNameWatcher == null) {
            accessorNameWatcher = new AccessorNameTextWatcher(this);
        }
        // Removing before adding keeps exactly one registration of the watcher when onStart runs
        // again, so each edit is handled once.
        editText.removeTextChangedListener(accessorNameWatcher);
        editText.addTextChangedListener(accessorNameWatcher);
        // Replaces every filter on the field with the single character-set filter.
        editText.setFilters(new InputFilter[] { new CharacterSetInputFilter(getContext()) });
        if (ContextProvider.getThemeForCurrentOrganization() != null) {
            UiUtil.colorifyDrawable(getContext(), editText.getBackground());
        }
    }

    private void onCancelClicked(DialogInterface dialogInterface, int which) {
        if (tokenListener != null) {
            tokenListener.onCancelTokenRequest();
        }
    }

    /**
     * Returns null until the dialog has been created, so callers must check for null before use.
     */
    private EditText findEditText() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return null;
        }
        return (EditText) dialog.findViewById(R.id.wp_share_everywhere_alert_edittext);
    }

    /**
     * Package-visible so the text watcher can toggle the button; returns null before the dialog
     * exists.
     */
    final Button getRequestButton() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return null;
        }
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Set the listener that will be notified when the token request is canceled or confirmed
     * @param listener The listener to notify of token request completion.
     */
    public void setListener(RequestTokenListener listener) {
        this.tokenListener = listener;
    }

    /**
     * Cancelling the dialog (for example with back) reports the same cancel event as the cancel
     * button.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (tokenListener != null) {
            tokenListener.onCancelTokenRequest();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle(getContext().getString(R.string.wp_share_everywhere_alert_title));
        alertBuilder.setMessage(getContext().getString(R.string.wp_share_everywhere_alert_message));
        alertBuilder.setView(R.layout.wp_sew2_request_token_alert_fragment);
        alertBuilder.setPositiveButton(R.string.wp_share_everywhere_alert_button_request,
                (dialogInterface, i) -> onConfirmClicked(dialogInterface, i) );
        alertBuilder.setNegativeButton(R.string.wp_share_everywhere_alert_button_cancel,
                (dialogInterface, i) -> onCancelClicked(dialogInterface, i) );
        AlertDialog dialog = alertBuilder.create();
        // The lambda captures the built dialog so the listener can reach its buttons once it is
        // shown.
        dialog.setOnShowListener(dialogInterface -> onDialogShown(dialog,dialogInterface));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The request button is disabled while the name is blank, as AccessorNameTextWatcher does,
        // so a blank name cannot be confirmed.
        Button confirmButton = getRequestButton();
        EditText editText = findEditText();
        if (confirmButton != null) {
            confirmButton.setEnabled(editText != null && !StringUtils.isNullOrWhiteSpace(editText.getText().toString()));
        }
        setupTextField();
        // The focus request happens now; keyboard and announcement wait for the posted message.
        if (editText != null) {
            editText.requestFocus();
            editText.post(() -> focusAndAnnounce(editText));
        }
    }
}
