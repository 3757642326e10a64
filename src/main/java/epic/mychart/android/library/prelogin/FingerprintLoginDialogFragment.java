package epic.mychart.android.library.prelogin;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.KeyStoreHelper;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Dialog prompt for a fingerprint reader, which is used to authenticate the user on subsequent logins.
 */

public class FingerprintLoginDialogFragment extends DialogFragment
{
    private WebServer webServer;
    private FingerprintAuthHelper fingerprintHelper;
    private String promptText;
    private LinearLayout initialView;
    private LinearLayout errorView;
    private ImageView errorImage;
    private TextView errorText;
    private TextView messageText;
    FingerprintListener listener;
    /**
     * True unless setListener supplied a non-null listener, so an activity-provided listener is
     * dropped on detach but a manual one survives.
     */
    private boolean clearListenerOnDetach = true;

    /**
     * Set only on successful authentication; onDismiss uses it to tell a cancel from a success.
     */
    private boolean authenticated = false;

    /**
     * Initializes a new {@link FingerprintLoginDialogFragment} with the given parameters.
     * @param context The context in which to create the dialog fragment.
     * @param webserver The {@link WebServer} for which to generate a dialog fragment.
     * @param promptText The text of the prompt.
     * @return A new {@link FingerprintLoginDialogFragment}
     */
    public static FingerprintLoginDialogFragment newInstance(Context context, WebServer webserver, String promptText)
    {
        FingerprintLoginDialogFragment fragment = new FingerprintLoginDialogFragment();
        Bundle args = new Bundle();
        // The server and prompt are stored in arguments so they survive fragment recreation.
        args.putParcelable("epic.mychart.android.library.prelogin$webServer", webserver);
        args.putString("epic.mychart.android.library.prelogin$promptText", promptText);

        fragment.setArguments(args);
        return fragment;
    }

    private void initFingerprintHelper(Context context)
    {
        // Created at most once; the callbacks route fingerprint events back into this fragment.
        if (fingerprintHelper == null)
            fingerprintHelper = new FingerprintAuthHelper(context.getSystemService(FingerprintManager.class), context, new FingerprintAuthHelper.FingerprintAuthCallbacks() {
                @Override
                public void onAuthenticated()
                {
                    FingerprintLoginDialogFragment.this.onFingerprintAuthenticated();

                }

                @Override
                public void onError(int errorCode)
                {
                    showError(errorCode);
                }

                @Override
                public void onDismissed(boolean wasCancelled) {
                    // Only a cancelled dismissal closes the dialog; other dismissals leave it
                    // open.
                    if (wasCancelled)
                    {
                        dismiss();
                    }
                }
            });
    }

    /**
     * Called when the FingerprintDialogFragment is attached to its context.
     * @param context The context to which this dialog fragment is to be attached.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        // Set the listener here instead of only during creation in case the activity changes (e.g. after a
        // configuration change).  If a listener was already set manually, then we should not override it.
        if (listener == null)
        {
            // An activity that is not a FingerprintListener fails fast when no listener was set
            // manually.
            if (context instanceof FingerprintListener)
                listener = (FingerprintListener)context;
            else
                throw new ClassCastException(context.toString() + " must implement " + FingerprintListener.class.getName() +
                                             " or setListener must be called.");
        }
    }

    /**
     * Called during fragment creation.
     * @param savedInstanceState A {@link Bundle} containing saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            webServer = args.getParcelable("epic.mychart.android.library.prelogin$webServer");
            // A missing prompt defaults to empty, which onCreateDialog replaces with the branded
            // default text.
            promptText = args.getString("epic.mychart.android.library.prelogin$promptText", "");
        }

        initFingerprintHelper(getContext());

        // Set to retain this fragment when the activity is recreated
        setRetainInstance(true);
    }

    /**
     * Creates a {@link Dialog} based on the given {@link DialogFragment}.
     * @param savedInstanceState The Fragment's saved instance data, if any.
     * @return A non-null, open {@link Dialog}.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View v = getActivity().getLayoutInflater().inflate(R.layout.wp_fingerprint_login_prompt, null);

        messageText = v.findViewById(R.id.wp_fingerprint_login_message);
        initialView = v.findViewById(R.id.wp_fingerprint_login_initial);
        errorView = v.findViewById(R.id.wp_fingerprint_login_error_reading);
        errorImage = v.findViewById(R.id.wp_fingerprint_login_error_reading_image);
        errorText = v.findViewById(R.id.wp_fingerprint_login_error_reading_textView);

        // The default prompt needs webServer, so it must have been restored from arguments by now.
        if(StringUtil.isNullOrEmpty(promptText) && getContext() != null)
            promptText = getString(R.string.wp_fingerprint_login_popup_message, webServer.getMyChartBrandName());

        messageText.setText(promptText);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.wp_fingerprint_login_popup_title)
                .setNegativeButton(R.string.wp_fingerprint_login_popup_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        FingerprintLoginDialogFragment.this.dismiss();
                    }
                })
                .setView(v)
                .create();

        dialog.setOnShowListener(
                new DialogInterface.OnShowListener()
                {
                    @Override
                    public void onShow(DialogInterface dialog)
                    {
                        // Listening starts only once the dialog is shown; if key or cipher setup
                        // fails, the dialog closes and reports disabled.
                        if (!startListening())
                        {
                            FingerprintLoginDialogFragment.this.dismiss();
                            // The order matters: dismiss runs first, so onUserCancelled also fires
                            // before onDismissed(true), because authenticated is still false.
                            listener.onDismissed(true);
                        }
                    }
                }
        );

        return dialog;
    }

    /**
     * Called when the FingerprintDialogFragment is detached from its activity.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Only clear a listener that was not set manually through setListener.
        if (clearListenerOnDetach)
            listener = null;
    }

    /**
     * Called when the Dialog containing the FingerprintDialogFragment is dismissed.
     * @param dialog The Dialog containing the FingerprintDialogFragment.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Every dismissal, including lockout, reports onUserCancelled unless authentication
        // succeeded.
        super.onDismiss(dialog);
        // If the dialog was dismissed without being authenticated, trigger the user cancelled callback.
       if (!authenticated)
            listener.onUserCancelled();
       // Cancel any pending fingerprint listeners.
        if (fingerprintHelper != null)
            fingerprintHelper.stopListening(false);
    }

    /**
     * Called when the FingerprintDialogFragment's activity pauses.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (fingerprintHelper != null)
            fingerprintHelper.stopListening(true);
    }

    final boolean startListening()
    {
        // Reloaded from arguments in case the dialog is shown before onCreate filled the field.
        if (webServer == null)
            webServer = (WebServer) getArguments().getParcelable("epic.mychart.android.library.prelogin$webServer");

        if (fingerprintHelper == null)
            initFingerprintHelper(getContext());

        try
        {
            Cipher defaultCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            KeyStore defaultKeyStore = KeyStoreHelper.getKeyStore();
            // Android key stores are loaded with no stream and no password.
            defaultKeyStore.load(null);

            String keyAlias = KeyStoreHelper.getPrimaryKeyAlias(webServer.getOrganizationId());
            // Keys are looked up per organization, primary alias first.
            SecretKey key = (SecretKey)defaultKeyStore.getKey(keyAlias, null);
            SecretKey fallbackSecretKey = null;

            // Fall back to the secondary key when the primary key is missing.
            if (key == null) {
                // If both keys are missing, key stays null and the cipher init below throws
                // InvalidKeyException, which returns false.
                fallbackSecretKey = (SecretKey)defaultKeyStore.getKey(KeyStoreHelper.getFallbackKeyAlias(webServer.getOrganizationId()), null);
                key = fallbackSecretKey;
            }

            // Initialising the cipher with the stored key ties the fingerprint check to that key.
            defaultCipher.init(Cipher.ENCRYPT_MODE, key);

            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(defaultCipher);

            // Set the CryptoObject here and use the keys for the fingerprint listener to work.
            fingerprintHelper.setCryptoObject(cryptoObject);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | UnrecoverableKeyException |
                KeyStoreException | IOException | CertificateException | InvalidKeyException e)
        {
            e.printStackTrace();
            // Any key store or cipher failure means fingerprint login cannot start; the caller
            // dismisses and reports disabled.
            return false;
        }

        return true;
    }

    /**
     * Called when we have successfully authenticated against a fingerprint.
     */
    final void onFingerprintAuthenticated()
    {
        // Mark ourselves as having been authenticated and dismiss the dialog, firing the callback that sends control
        // back to the caller.
        authenticated = true;
        dismiss();
        // Runs after dismiss, so the listener must still be set; a detached fragment's listener
        // may already be null.
        listener.onAuthenticated();
    }

    /**
     * Shows an error to the user with a shake animation, or dismisses the dialog on lockout.
     * @param errorCode The error code the user received.
     */
    private void showError(int errorCode)
    {
        // Lockout ends the prompt, reported as onDismissed(false); other errors keep the prompt
        // open for another try.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT)
        {
            dismiss();
            // onDismiss has already sent onUserCancelled by this point, so the listener receives
            // both.
            listener.onDismissed(false);
            return;
        }

        initialView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        // Announce the error using the TalkBack API; get the error message and inform TalkBack.
        errorText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        if (getContext() != null)
            errorText.announceForAccessibility(getString(R.string.wp_fingerprint_login_error_message));

        // Animate the error image.
        ObjectAnimator shake = ObjectAnimator.ofFloat(
                        errorImage,
                        "translationX",
                        0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
                .setDuration(1000);
        shake.start();
        // Each shown reading error is also reported to the listener.
        listener.onIncorrectFingerprint();
    }

    /**
     * Sets a {@link FingerprintListener} to be notified of dialog results.
     * 
     * @param listener The FingerprintListener to receive dialog results.
     */
    public void setListener(FingerprintListener listener)
    {
        this.listener = listener;
        // A manually set listener is kept when the fragment is detached.
        this.clearListenerOnDetach = listener == null;
    }

    /**
     * An interface for communicating to clients the dialog's results.
     */
    public interface FingerprintListener
    {
        /**
         * A callback for when a fingerprint has been successfully authenticated.
         */
        void onAuthenticated();

        /**
         * A callback for when the dialog is dismissed because fingerprint login cannot continue.
         * @param disabled {@code true} if listening for a fingerprint could not be started, or {@code false} on
         *                 lockout.
         */
        void onDismissed(boolean disabled);

        /**
         * A callback for when the dialog is dismissed without authenticating.
         */
        void onUserCancelled();

        /**
         * A callback for when a fingerprint reading error is shown.
         */
        void onIncorrectFingerprint();
    }
}
