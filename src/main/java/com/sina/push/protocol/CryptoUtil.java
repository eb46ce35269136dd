/*
 * Provides RSA encryption of a short key and an RC4 cipher held in one static field, shared by
 * every caller in the process. generateRc4Key must run before rc4Encrypt or rc4Decrypt, since both
 * use the cipher it stores, and each later call replaces that cipher for all users. The RSA
 * helpers print the exceptions they catch and return null.
 */
package com.sina.push.protocol;

import com.sina.push.util.RC4Cipher;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public final class CryptoUtil {

    private static RC4Cipher rc4Cipher = null;

    // RSA
    public static PublicKey createRsaPublicKey(byte[] n, byte[] e) {
        PublicKey pk = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
            int nLen = n.length;
            byte[] N = new byte[nLen + 1];
            // The leading zero byte makes BigInteger read the modulus as positive even when its
            // top bit is set.
            N[0] = 0;
            System.arraycopy(n, 0, N, 1, nLen);
            pk = keyFactory.generatePublic(new RSAPublicKeySpec(new BigInteger(
                    N), new BigInteger(e)));
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (InvalidKeySpecException ex) {
            ex.printStackTrace();
        } catch (NoSuchProviderException ex) {
            ex.printStackTrace();
        }
        return pk;
    }

    public static byte[] rsaEncrypt(byte[] rawData, PublicKey pk) {
        byte[] encrypted = null;
        try {
            // Any exception here, including one from a null key, leaves the result null.
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPPADDING", "BC");

            rsaCipher.init(Cipher.ENCRYPT_MODE, pk);
            encrypted = rsaCipher.doFinal(rawData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    // RC4
    public static byte[] generateRc4Key() {
        SecureRandom rand = new SecureRandom();
        byte[] rc4Key = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Eight bytes from SecureRandom form a 64-bit key.
            rc4Key[i] = (byte) rand.nextInt(256);
        }
        rc4Cipher = new RC4Cipher(rc4Key);
        return rc4Key;
    }

    public static byte[] rc4Encrypt(byte[] src) {

        // The output has the same length as the input.
        byte[] result = new byte[src.length];
        rc4Cipher.encrypt(src, result);

        return result;
    }

    public static byte[] rc4Decrypt(byte[] src) {
        byte[] result = new byte[src.length];
        rc4Cipher.decrypt(src, result);

        return result;
    }
}
