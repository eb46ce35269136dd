/*
 * Converts between bytes and standard Base64 text with '=' padding, using alphabet to turn 6-bit
 * values into characters and decodeTable for the reverse. encode packs each 3-byte group into a
 * 24-bit int and emits four characters. decode first drops every character outside the alphabet,
 * then predicts the output length, then streams 6-bit values into an accumulator.
 */
package com.sina.push.util;

/**
 * 提供{@link #encode(byte[])}和{@link #decode(char[])}两个静态方法， 供进行Base64进行编码和解码操作。
 */
public final class Base64Codec {

    /* number -> base64 */
    private static char[] alphabet = new char[] {
            'A', 'B', 'C', 'D', 'E', 'F', 'G',
            'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U',
            'V', 'W', 'X', 'Y', 'Z', 'a', 'b',
            'c', 'd', 'e', 'f', 'g', 'h', 'i',
            'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w',
            'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '+',
            '/', '='
    };

    /* base64 -> number */
    private static byte[] decodeTable = new byte[256];

    static {
        /* -1 for invalid-like code */
        for (int i = 0; i < decodeTable.length; ++i)
            decodeTable[i] = -1;

        /* character 'A' --> number 0 */
        for (int i = (int) 'A'; i <= (int) 'Z'; ++i)
            decodeTable[i] = (byte) (0 + i - ((int) 'A'));

        /* character 'a' --> number 26 */
        for (int i = (int) 'a'; i <= (int) 'z'; ++i)
            decodeTable[i] = (byte) (26 + i - ((int) 'a'));

        /* character '0' --> number 52 */
        for (int i = (int) '0'; i <= (int) '9'; ++i)
            decodeTable[i] = (byte) (52 + i - ((int) '0'));

        /* for '+' and '/' */
        decodeTable[(int) '+'] = 62;
        // Every other character, '=' included, stays at -1, so decode skips padding.
        decodeTable[(int) '/'] = 63;
    }

    /**
     * 整形字符数组 -> Base64字符数组
     * 
     * @param data need encode.
     * @return
     */
    public static char[] encode(byte[] data) {
        // Each started 3-byte group yields 4 characters: 1 byte gives 4, 4 bytes give 8, and empty
        // input gives an empty array.
        char[] out = new char[((data.length + 2) / 3) * 4];
        //
        // 3 character translate to 4 character.
        //
        for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
            // trip marks a second input byte and quad a third; without them the last one or two
            // slots use index 64, which is '='.
            boolean quad = false;
            boolean trip = false;

            int val = (0xFF & (int) data[i]);
            val <<= 8;
            if ((i + 1) < data.length) {
                val |= (0xFF & (int) data[i + 1]);
                trip = true;
            }

            val <<= 8;
            if ((i + 2) < data.length) {
                val |= (0xFF & (int) data[i + 2]);
                quad = true;
            }
            // Characters are filled from the low 6 bits upward. For the single byte 0x4D, val is
            // 0x4D0000, which gives 19 'T' and 16 'Q' plus two '=', so "TQ==".
            out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = alphabet[val & 0x3F];
        }
        return out;
    }

    /**
     * Base64字符数组 -> 整形字符数组
     * 
     * @param data need decode.
     * @return byte[]
     */
    public static byte[] decode(char[] data) {
        //
        // predict the record length for optimize
        //
        int record_length = 0;

        // skipped characters (line breaks and the like) count for nothing
        data = new String(data).replaceAll("[^A-Za-z0-9+/=]", "").toCharArray();
        // Three bytes are counted per 4-character group, minus one for each of the last two
        // characters that is '='. For "TQ==" that gives 3 - 2 = 1 byte.
        record_length = ((data.length + 3) / 4) * 3;

        if (data.length > 0) {
            if (data[data.length - 1] == '=')
                --record_length;
        }
        if (data.length > 1) {
            if (data[data.length - 2] == '=')
                --record_length;
        }

        byte[] out = new byte[record_length];
        //
        // use with `character_count`
        //
        int shift = 0;
        int character_count = 0;
        int index = 0;
        // Each valid character adds 6 bits. Once 8 or more bits are pending, the top 8 become a
        // byte, so 4 characters give 3 bytes. Higher bits of shift may overflow, but only the
        // pending bits are read.
        for (int i = 0; i < data.length; i++) {
            int ch = 0xFF & (int) data[i];

            byte ret = decodeTable[ch];
            if (ret >= 0) {
                character_count += 6;
                shift <<= 6;
                shift = shift | ret;

                //
                // if process 4 characters (4*6=24) that translate 3 bytes(3*8)
                //
                if (character_count >= 8) {
                    character_count -= 8;
                    out[index++] = (byte) ((shift >> character_count) & 0xFF);
                }
            }
        }

        // Unpadded "TQ" predicts 3 bytes but yields 1, so the mismatch throws an Error instead of
        // returning a partly filled array.
        if (index != out.length)
            throw new Error("miscalculated data length!");
        return out;
    }
}
