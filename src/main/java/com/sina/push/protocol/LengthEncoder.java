/*
 * Encodes a length as a 1- to 4-byte big-endian field whose first byte's top two bits hold the
 * byte count minus one.
 */
package com.sina.push.protocol;

public final class LengthEncoder {
    public static byte[] encodeLength(int len) {
        int k = 0;
        if (len > 4194303) { // 0x3FFFFF
            len |= 0xC0000000;
            k = 4;
        } else if (len > 16383) { // 0x3FFF;
            len |= 0x800000;
            k = 3;
        } else if (len > 63) { // 0x3F;
            // For example, 300 becomes 0x412C, written as 0x41 0x2C.
            len |= 0x4000;
            k = 2;
        } else {
            k = 1;
        }

        // rawData : big endian
        byte[] rawData = new byte[k];
        int j = k - 1;
        for (int i = j; i >= 0; i--) {
            rawData[i] = (byte) ((len >> (j - i) * 8) & 0xFF);
        }
        return rawData;
    }
}
