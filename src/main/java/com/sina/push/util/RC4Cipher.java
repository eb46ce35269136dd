/*
 * Keeps two separate RC4 states built from the same key: encrypt advances only the send state and
 * decrypt only the receive state. Each direction's keystream position therefore carries over from
 * one call to the next. Both methods synchronize on the cipher, so the shared i, j and permutation
 * are never updated by two threads at once.
 */
package com.sina.push.util;

/**
 * RC4 流加密. 发送和接收各用一条由同一密钥生成的密钥流, 连接期间连续使用
 */
public final class RC4Cipher {

    private final Stream sendStream;

    private final Stream receiveStream;

    public RC4Cipher(byte[] key) {
        sendStream = new Stream(key);
        receiveStream = new Stream(key);
    }

    public final synchronized void encrypt(byte[] src, byte[] dst) {
        sendStream.apply(src, dst);
    }

    public final synchronized void decrypt(byte[] src, byte[] dst) {
        receiveStream.apply(src, dst);
    }

    private static final class Stream {
        private final int[] s = new int[256];
        private int i;
        private int j;

        Stream(byte[] key) {
            for (int k = 0; k < 256; k++) {
                s[k] = k;
            }
            int m = 0;
            for (int k = 0; k < 256; k++) {
                // Key scheduling masks each key byte to 0..255 and repeats the key cyclically, so
                // a 5-byte key is read again from key[0] at k = 5. An empty key makes k %
                // key.length throw ArithmeticException.
                m = (m + s[k] + (key[k % key.length] & 0xFF)) & 0xFF;
                int t = s[k];
                s[k] = s[m];
                s[m] = t;
            }
        }

        void apply(byte[] src, byte[] dst) {
            for (int k = 0; k < src.length; k++) {
                i = (i + 1) & 0xFF;
                j = (j + s[i]) & 0xFF;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
                // Each output byte depends only on src[k], which is read before dst[k] is written,
                // so src and dst may be the same array. dst must be at least src.length long.
                dst[k] = (byte) (src[k] ^ s[(s[i] + s[j]) & 0xFF]);
            }
        }
    }
}
