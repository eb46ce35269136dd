/*
 * Hashes a string's default-charset bytes with MD5 and returns the 16-byte digest as 32 lowercase
 * hex characters. If anything fails, including a null source, the result is null.
 */
package com.sina.push.util;

import java.security.MessageDigest;

/**
 * md5 hasher
 * 
 */
public final class Md5Hasher {
    /**
     * md5 hasher，失败时返回null
     * 
     * @param source
     * @return
     */
    public static String md5(String source) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source.getBytes());

            // get md5 byte data.
            byte rb[] = md.digest();
            char chs[] = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte b = rb[i];
                // Each byte yields its high nibble and then its low nibble, so 0xA5 becomes "a5";
                // the masks drop sign-extended bits.
                chs[k++] = hexDigits[(b >>> 4) & 0xf];
                chs[k++] = hexDigits[b & 0xf];
            }
            resultString = new String(chs);
        } catch (Exception e) {

        }
        return resultString;
    }
}
