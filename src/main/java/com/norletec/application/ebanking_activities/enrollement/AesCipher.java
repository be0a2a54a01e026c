/*
 * Wraps the platform AES cipher in CBC mode with PKCS#5 padding, both for raw byte arrays and for
 * a text form. The byte methods use the IV and key exactly as given. The string methods derive the
 * key by hashing the key text with SHA-256, so any key string yields a 32-byte key, and they put a
 * fresh random IV ahead of the cipher bytes. The string pair only works together: decrypt(String,
 * String) expects exactly the layout that encrypt(String, String) produces.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * The IV must be 16 bytes and the key 16, 24 or 32 bytes, or init throws. A wrong key or
     * damaged data usually surfaces as BadPaddingException from doFinal, because the padding check
     * fails.
     */
    public static byte[] decrypt(byte[] initialVector, byte[] key, byte[] cipherDataBytes)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, NoSuchProviderException {

        IvParameterSpec initialVectorSpec = new IvParameterSpec(initialVector);

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, initialVectorSpec);

        return cipher.doFinal(cipherDataBytes);
    }

    /**
     * PKCS#5 padding always adds 1 to 16 bytes, so 5 clear bytes give 16 cipher bytes and 16 clear
     * bytes give 32.
     */
    public static byte[] encrypt(byte[] initialVector, byte[] key, byte[] clearTextBytes)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        IvParameterSpec initialVectorSpec = new IvParameterSpec(initialVector);

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, initialVectorSpec);

        return cipher.doFinal(clearTextBytes);

    }

    /**
     * Text form used by AppPreferences. The key text is hashed with SHA-256 into a 32-byte AES
     * key; a random 16-byte IV is put in front of the cipher bytes and the whole is Base64 text.
     */
    public static String encrypt(String key, String clearText) throws Exception {
        // A new IV on each call means the same text and key give different output every time.
        // Example: 5 UTF-8 bytes encrypt to 16; adding the 16-byte IV gives 32 bytes, which
        // NO_WRAP Base64 turns into 44 characters on a single line.
        byte[] initialVector = new byte[16];
        new SecureRandom().nextBytes(initialVector);
        byte[] cipherBytes = encrypt(initialVector, keyBytes(key), clearText.getBytes("UTF-8"));
        byte[] result = new byte[initialVector.length + cipherBytes.length];
        System.arraycopy(initialVector, 0, result, 0, initialVector.length);
        System.arraycopy(cipherBytes, 0, result, initialVector.length, cipherBytes.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Reverses encrypt(String, String): the first 16 decoded bytes are the IV.
     */
    public static String decrypt(String key, String cipherText) throws Exception {
        // Text that decodes to fewer than 16 bytes makes the second copyOfRange throw, because its
        // start index lies past the end of the array.
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
        byte[] clearBytes = decrypt(Arrays.copyOfRange(data, 0, 16), keyBytes(key),
                Arrays.copyOfRange(data, 16, data.length));
        return new String(clearBytes, "UTF-8");
    }

    private static byte[] keyBytes(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
    }
}
