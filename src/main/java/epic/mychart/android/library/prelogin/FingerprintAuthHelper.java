package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Listens to the fingerprint reader for the login prompt, with the key the reading unlocks, and
 * reports the readings to the prompt.
 */
class FingerprintAuthHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * What the prompt hears of the reader.
     */
    interface FingerprintAuthCallbacks {
        void onAuthenticated();

        /**
         * A reading failed: a fingerprint that does not match, or a reader error such as lockout.
         */
        void onError(int errorCode);

        /**
         * Listening stopped; wasCancelled is set when the prompt should close with it.
         */
        void onDismissed(boolean wasCancelled);
    }

    private final FingerprintManager mFingerprintManager;
    private final FingerprintAuthCallbacks mCallbacks;
    private CancellationSignal mCancellationSignal;

    FingerprintAuthHelper(FingerprintManager fingerprintManager, Context context, FingerprintAuthCallbacks callbacks) {
        mFingerprintManager = fingerprintManager;
        mCallbacks = callbacks;
    }

    /**
     * Starts listening for a fingerprint that unlocks the crypto object's key.
     */
    void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        stopListening(false);
        mCancellationSignal = new CancellationSignal();
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
    }

    /**
     * Stops listening, if it listens; the callbacks hear of it with wasCancelled.
     */
    void stopListening(boolean wasCancelled) {
        if (mCancellationSignal == null) {
            return;
        }
        CancellationSignal signal = mCancellationSignal;
        mCancellationSignal = null;
        signal.cancel();
        mCallbacks.onDismissed(wasCancelled);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mCancellationSignal = null;
        mCallbacks.onAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        mCallbacks.onError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // The cancellation this helper asked for is no error of the reading.
        // An error ends the listening.
        boolean listening = mCancellationSignal != null;
        mCancellationSignal = null;
        if (listening && errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            mCallbacks.onError(errorCode);
        }
    }
}
