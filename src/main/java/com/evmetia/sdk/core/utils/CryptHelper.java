/*
 * XORs each byte of encoded with the key's characters, cycled in order, into a new array of the
 * same length; applying it twice with one key restores the input.
 */
package com.evmetia.sdk.core.utils;

public class CryptHelper {
    private CryptHelper() {
    }

    public static byte[] decrypt(byte[] encoded, String key) {
        byte[] decoded = new byte[encoded.length];

        for (int i = 0; i < encoded.length; i++) {
            byte intermediate = encoded[i];
            byte keyCode = (byte) key.charAt(i % key.length());
            decoded[i] = (byte) (intermediate ^ keyCode);
        }

        return decoded;
    }
}
