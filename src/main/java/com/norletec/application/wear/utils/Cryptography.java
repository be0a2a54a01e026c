/*
 * Encrypts and decrypts strings with Triple DES and carries the ciphertext as unwrapped Base64.
 * Both directions build their cipher through cipher(), so a value encrypted under one key text is
 * decrypted with that same text.
 */
package com.norletec.application.wear.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Triple DES of the values Prefs keeps secret: the key text's MD5 makes the 24-byte key (k1 k2 k1). */
public class Cryptography {

    public static String encrypt3DES(String key, String value) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt3DES(String key, String value) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    static Cipher cipher(int mode, String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] k = Arrays.copyOf(md5, 24);
        // Arrays.copyOf fills bytes 16 to 23 with zeros; this copy overwrites them with digest
        // bytes 0 to 7.
        System.arraycopy(md5, 0, k, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "DESede"));
        return cipher;
    }
}
