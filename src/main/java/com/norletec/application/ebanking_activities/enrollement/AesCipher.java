package com.norletec.application.ebanking_activities.enrollement;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding. The IV must be 16 bytes and the key 16, 24 or 32 bytes, or
 * init throws.
 */
public class AesCipher {

    public static byte[] decrypt(byte[] initialVector, byte[] key, byte[] cipherDataBytes)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, NoSuchProviderException {

        IvParameterSpec initialVectorSpec = new IvParameterSpec(initialVector);

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        // A new Cipher is created per call, so calls share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, initialVectorSpec);

        // A wrong key, IV or damaged input usually ends in BadPaddingException here.
        return cipher.doFinal(cipherDataBytes);
    }

    public static byte[] encrypt(byte[] initialVector, byte[] key, byte[] clearTextBytes)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        IvParameterSpec initialVectorSpec = new IvParameterSpec(initialVector);

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, initialVectorSpec);

        // Padding always adds 1 to 16 bytes. For example, 20 bytes of input give 32 bytes and 16
        // bytes give 32.
        return cipher.doFinal(clearTextBytes);

    }
}
