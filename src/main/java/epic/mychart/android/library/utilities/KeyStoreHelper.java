package epic.mychart.android.library.utilities;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.KeyGenerator;

/**
 * The key in the Android key store that guards the stored device token; whether the token is kept
 * for biometric login is remembered under the key's alias.
 */
public final class KeyStoreHelper {

    private KeyStoreHelper() {
    }

    public static void generateKey(String alias, boolean requireBiometric, Context context) {
        PreferenceUtil.putBoolean(alias, requireBiometric);
        try {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(requireBiometric)
                    .build());
            generator.generateKey();
        } catch (GeneralSecurityException | RuntimeException e) {
            android.util.Log.e("KeyStoreHelper", "key not generated", e);
        }
    }

    /**
     * @return The Android key store, not yet loaded.
     */
    public static KeyStore getKeyStore() throws KeyStoreException {
        return KeyStore.getInstance("AndroidKeyStore");
    }

    /**
     * @return The alias of the key that fingerprint login unlocks for the organisation.
     */
    public static String getPrimaryKeyAlias(String organizationId) {
        return "MyChart_FingerprintKey_" + organizationId;
    }

    /**
     * @return The alias of the key kept for the organisation before the fingerprint key had its own
     * alias; used when there is no primary key.
     */
    public static String getFallbackKeyAlias(String organizationId) {
        return "MyChart_TokenKey_" + organizationId;
    }
}
