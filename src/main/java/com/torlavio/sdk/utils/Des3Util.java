/*
 * Encrypts UTF-8 text with Triple DES in ECB mode with PKCS5 padding, keyed by the first 24 UTF-8
 * bytes of the key. A shorter key or any other failure is rethrown as an unchecked
 * IllegalStateException.
 */
package com.torlavio.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES(DESede) 加密, 结果为 Base64
 */
public class Des3Util {

    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                    .generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
            // NO_WRAP keeps the Base64 output on one line, with no line breaks inside it.
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("3des encrypt fail", e);
        }
    }
}
