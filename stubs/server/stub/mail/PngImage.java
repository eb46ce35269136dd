/*
 * Stand-in for the mail server (test/start-command code, not part of the app): draws the
 * pictures it serves (banners, splash, picture attachments) as PNG files, a vertical gradient
 * between two colours, without any graphics library.
 */
package stub.mail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class PngImage {

    private PngImage() {
    }

    /** colours as "#rrggbb". */
    static byte[] gradient(int width, int height, String top, String bottom) {
        int from = Integer.parseInt(top.replace("#", ""), 16);
        int to = Integer.parseInt(bottom.replace("#", ""), 16);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int y = 0; y < height; y++) {
                    double t = height > 1 ? (double) y / (height - 1) : 0;
                    row[0] = 0; // filter: none
                    for (int x = 0; x < width; x++) {
                        for (int c = 0; c < 3; c++) {
                            int shift = 16 - 8 * c;
                            int a = (from >> shift) & 0xff;
                            int b = (to >> shift) & 0xff;
                            row[1 + x * 3 + c] = (byte) Math.round(a + (b - a) * t);
                        }
                    }
                    deflater.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bit RGB
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
