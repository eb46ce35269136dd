/*
 * Stand-in for the outside codec library that utils/RsaUtils uses (no registry serves it):
 * written from its callers, only the members they call.
 */
package codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 decoder working on streams. Characters outside the Base64 alphabet, such as line breaks
 * of a PEM key, are skipped; decoding stops at the first '='.
 */
public class Base64StreamDecoder implements StreamDecoder {

	@Override
	public void decode(InputStream in, OutputStream out) throws IOException {
		int bits = 0;
		int count = 0;
		int c;
		while ((c = in.read()) != -1 && c != '=') {
			int value = valueOf(c);
			if (value < 0) {
				continue;
			}
			bits = (bits << 6) | value;
			count++;
			if (count == 4) {
				out.write(bits >> 16);
				out.write(bits >> 8);
				out.write(bits);
				bits = 0;
				count = 0;
			}
		}
		// 2 or 3 characters left over hold 1 or 2 bytes
		if (count == 2) {
			out.write(bits >> 4);
		} else if (count == 3) {
			out.write(bits >> 10);
			out.write(bits >> 2);
		}
		out.flush();
	}

	private static int valueOf(int c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		}
		if (c >= 'a' && c <= 'z') {
			return c - 'a' + 26;
		}
		if (c >= '0' && c <= '9') {
			return c - '0' + 52;
		}
		if (c == '+') {
			return 62;
		}
		if (c == '/') {
			return 63;
		}
		return -1;
	}
}
