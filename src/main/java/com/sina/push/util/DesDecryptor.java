/*
 * Decrypts a byte array with DES, using a key made from the bytes of the string given to the
 * constructor. Each decrypt call builds a fresh key spec, secret key and cipher, so calls share
 * only the stored key bytes.
 */
package com.sina.push.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES算法解密
 */
public final class DesDecryptor {

    private byte[] key;

    public DesDecryptor(String key) {
        // String.getBytes uses the platform default charset. DESKeySpec reads the first 8 bytes
        // and throws InvalidKeyException if fewer exist.
        this.key = key.getBytes();
    }

    /**
     * 利用key使用DES算法解密data
     * 
     * @param data 需要解密的数据
     * @return 解密后的数据
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     */
    public final byte[] decrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();

        DESKeySpec spec = new DESKeySpec(key);

        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");

        SecretKey seckey = factory.generateSecret(spec);

        // The plain "DES" transformation takes the provider's default mode and padding, and
        // doFinal throws when the input length or padding does not fit them.
        Cipher cipher = Cipher.getInstance("DES");

        // initialize cipher instance
        cipher.init(Cipher.DECRYPT_MODE, seckey, sr);

        // do decrypt
        return cipher.doFinal(data);
    }

}
