/*
 * Stand-in code, not the real push service: the frame format of the push gateway as the client
 * library (com.sina.push.protocol) defines it, for the stand-in gateway in this package.
 */
package stub.push;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A frame is LEN hdr0 hdr1 hdr2 body. LEN counts the bytes after it (3 + body) in 1-4 bytes, big
 * endian, the top two bits of its first byte holding its own size minus one. hdr1 is the message
 * type. Strings and byte blocks inside a body are LEN-counted the same way (an empty string is a
 * single 0); numbers are big-endian.
 */
final class Frames {

    private Frames() {
    }

    /** A frame read from the wire. */
    static final class Frame {
        final int type;
        final byte[] body;
        private int pos;

        Frame(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        String readString() {
            return new String(readBlock(), StandardCharsets.UTF_8);
        }

        byte[] readBlock() {
            int size = ((body[pos] & 0xC0) >> 6) + 1;
            int len = body[pos] & 0x3F;
            for (int i = 1; i < size; i++) {
                len = (len << 8) | (body[pos + i] & 0xFF);
            }
            pos += size;
            byte[] data = new byte[len];
            System.arraycopy(body, pos, data, 0, len);
            pos += len;
            return data;
        }

        long readNumber(int width) {
            long value = 0;
            for (int i = 0; i < width; i++) {
                value = (value << 8) | (body[pos++] & 0xFF);
            }
            return value;
        }
    }

    /** Reads one frame; null at the end of the stream. */
    static Frame read(InputStream in) throws IOException {
        int first = in.read();
        if (first < 0) {
            return null;
        }
        int size = ((first & 0xC0) >> 6) + 1;
        int len = first & 0x3F;
        for (int i = 1; i < size; i++) {
            len = (len << 8) | readByte(in);
        }
        byte[] rest = new byte[len];
        int off = 0;
        while (off < len) {
            int n = in.read(rest, off, len - off);
            if (n < 0) {
                throw new IOException("stream ended inside a frame");
            }
            off += n;
        }
        byte[] body = new byte[len - 3];
        System.arraycopy(rest, 3, body, 0, body.length);
        return new Frame(rest[1], body);
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("stream ended inside a frame");
        }
        return b;
    }

    static byte[] length(int len) {
        if (len > 0x3FFFFF) {
            return new byte[] {(byte) (0xC0 | (len >>> 24)), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len};
        } else if (len > 0x3FFF) {
            return new byte[] {(byte) (0x80 | (len >>> 16)), (byte) (len >>> 8), (byte) len};
        } else if (len > 0x3F) {
            return new byte[] {(byte) (0x40 | (len >>> 8)), (byte) len};
        }
        return new byte[] {(byte) len};
    }

    /** Builds a frame body. */
    static final class Body {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Body string(String s) {
            return block(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
        }

        Body block(byte[] data) {
            out.writeBytes(length(data.length));
            out.writeBytes(data);
            return this;
        }

        Body number(long value, int width) {
            for (int i = width - 1; i >= 0; i--) {
                out.write((int) (value >>> (8 * i)));
            }
            return this;
        }

        /** The whole frame: LEN, plain-mode flag 0, type, serial, body. */
        byte[] frame(int type, int serial) {
            byte[] body = out.toByteArray();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.writeBytes(length(body.length + 3));
            frame.write(0);
            frame.write(type);
            frame.write(serial);
            frame.writeBytes(body);
            return frame.toByteArray();
        }
    }
}
