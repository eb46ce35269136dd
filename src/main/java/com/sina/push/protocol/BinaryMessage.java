/*
 * Wraps one encoded frame: a length prefix of sizeLength bytes, three one-byte header fields, then
 * a body that getBody and getTrailer both return as copies. getData returns the backing array
 * itself, which SocketConnection overwrites in place to encrypt or decrypt the body.
 */
package com.sina.push.protocol;

public final class BinaryMessage {

    /** Size Field length */
    private int sizeLength = 1;

    /** reserved B */
    private final int reservedB = 1;

    /** reserved C */
    private final int reservedC = 1;

    /** reserved D */
    private final int reservedD = 1;

    /** Trailer data length */
    private int trailerLength = 0;

    /** Whole data length */
    private int declaredLength = 3;

    private byte[] data;

    BinaryMessage(int sizeLength, byte[] rawData) {
        this.sizeLength = sizeLength;
        this.declaredLength = rawData.length - sizeLength;
        // Body length is what follows the prefix and the three header bytes; for a 10-byte frame
        // with a 2-byte prefix, declaredLength is 8 and the body is 8 - 3 = 5.
        this.trailerLength = this.declaredLength - this.reservedB
                - this.reservedC - this.reservedD;
        this.data = rawData;
    }

    public BinaryMessage(byte[] data, int sizeLength, int declaredLength) {
        this.data = data;
        this.sizeLength = sizeLength;
        this.declaredLength = declaredLength;
        this.trailerLength = this.data.length - sizeLength - this.reservedB
                - this.reservedC - this.reservedD;
    }

    public final int getEncodedValue() {
        int size = 0;
        // Big-endian decode that masks the top two bits of the first byte, which carry the prefix
        // size; prefix 0x41 0x2C with sizeLength 2 gives (0x01 << 8) | 0x2C = 300.
        for (int i = 0; i < sizeLength; i++)
            // i = 0, 1, 2, 3
            if (i == 0)
                size |= (data[i] & 0x3F) << ((sizeLength - 1 - i) * 8);
            else
                size |= (data[i] & 0xFF) << ((sizeLength - 1 - i) * 8);

        return size;
    }

    public final int getMsgType() {
        // The type is the second of the three header bytes that follow the prefix.
        return data[sizeLength + 1];
    }

    public final int getBodyOffset() {
        return sizeLength + this.reservedB + reservedC + this.reservedD;
    }

    public final byte[] getTrailer() {
        int offset = this.data.length - this.trailerLength;
        if (offset < 4)
            return null;

        byte[] trailer = new byte[this.trailerLength];
        System.arraycopy(data, // src arrays
                offset, // src start
                trailer, // dest arrays
                0, // dest start
                this.trailerLength); // length

        return trailer;
    }

    public final byte[] getBody() {
        int len = this.trailerLength;
        int offset = getBodyOffset();

        byte[] buff = new byte[len];
        System.arraycopy(data, offset, buff, 0, len);
        return buff;
    }

    public final byte[] getData() {
        return data;
    }
}
