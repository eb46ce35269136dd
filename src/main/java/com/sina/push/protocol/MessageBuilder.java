/*
 * Accumulates a frame in memory: the constructor writes the three header bytes, the write methods
 * append fields, and build prepends a LengthEncoder prefix counting every byte after it. The
 * result wraps the prefix and the written bytes as a BinaryMessage.
 */
package com.sina.push.protocol;

import com.sina.push.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class MessageBuilder {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private int size = 0;

    public MessageBuilder(byte mode, byte type, byte serial) {
        writeByte(mode);
        writeByte(type);
        writeByte(serial);
    }

    public final MessageBuilder writeSized(int value, int sizeLen) {
        // Writes the low sizeLen bytes of value big-endian with no marker bits; value 258 with
        // sizeLen 2 gives 0x01 0x02.
        byte[] rawData = new byte[sizeLen];
        int j = sizeLen - 1;
        for (int i = j; i >= 0; i--) {
            rawData[i] = (byte) ((value >> (j - i) * 8) & 0xFF);
        }
        writeRaw(rawData);
        return this;
    }

    public final MessageBuilder writeLong(long value) {
        byte[] rawData = new byte[8];
        for (int i = 0; i < 8; i++) {
            rawData[i] = (byte) (value >>> 8 * (7 - i));
        }
        writeRaw(rawData);
        return this;
    }

    public final MessageBuilder writeString(String str) {
        if (str == null || str.length() == 0) {
            // A single zero byte is the same one-byte prefix LengthEncoder gives for length 0, so
            // null and empty strings read back alike.
            writeByte((byte) 0);
        } else {
            // getBytes uses the platform default charset.
            byte[] data = str.getBytes();
            writeRaw(LengthEncoder.encodeLength(data.length));
            writeRaw(data);
        }
        return this;
    }

    public final MessageBuilder writeBytes(byte[] data) {
        // Unlike writeString, a null array writes nothing, not even a zero length.
        if (data != null) {
            writeRaw(LengthEncoder.encodeLength(data.length));
            writeRaw(data);
        }
        return this;
    }

    public final BinaryMessage build() {
        byte[] packet = this.buffer.toByteArray();
        int packet_len = packet.length;
        // The prefix covers the header and body but not itself; a 300-byte packet gets a 2-byte
        // prefix and becomes a 302-byte frame.
        byte[] length = LengthEncoder.encodeLength(packet_len);
        int length_field_len = length.length;

        byte[] data = new byte[packet_len + length_field_len];
        System.arraycopy(length, 0, data, 0, length_field_len);
        System.arraycopy(packet, 0, data, length_field_len, packet_len);
        try {
            this.buffer.close();
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
        return new BinaryMessage(length_field_len, data);
    }

    private void writeRaw(byte[] data) {
        int len = data.length;
        try {
            this.buffer.write(data);
            this.size += len;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeByte(byte data) {
        this.buffer.write(data);
        this.size += 1;
    }
}
