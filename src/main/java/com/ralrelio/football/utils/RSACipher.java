/*
 * Encrypts a string with an RSA public key that is read from an asset file on every call,
 * returning Base64 text without line breaks. Any failure, from a missing asset to input too long
 * for the key, is printed and returns an empty string.
 */
package com.ralrelio.football.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密（RSA/ECB/PKCS1Padding，Base64 文本）。公钥在 assets/rsa_public_key.txt。
 */
public class RSACipher {
    private static final String KEY_FILE = "rsa_public_key.txt";

    public static String RSA_Encode(String plain, Context context) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(context));
            // PKCS#1 padding limits the input to the key size in bytes minus 11, e.g. 245 bytes
            // for a 2048-bit key.
            byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static PublicKey getPublicKey(Context context) throws Exception {
        // The key file is reopened and parsed on every encryption.
        InputStream in = context.getAssets().open(KEY_FILE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // The asset holds Base64 of an X.509 SubjectPublicKeyInfo; surrounding whitespace is
        // trimmed before decoding.
        byte[] key = Base64.decode(out.toString("UTF-8").trim(), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
    }
}
