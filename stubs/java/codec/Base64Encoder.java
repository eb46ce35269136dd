/*
 * Stand-in for the outside codec library that utils/RsaUtils uses (no registry serves it):
 * written from its callers, only the members they call.
 */
package codec;

/**
 * Base64 encoder (standard alphabet, '=' padding, no line breaks).
 */
public class Base64Encoder {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public String encode(byte[] data) {
		StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			int bits = (b0 << 16) | (b1 << 8) | b2;
			out.append(ALPHABET[bits >> 18 & 0x3f]);
			out.append(ALPHABET[bits >> 12 & 0x3f]);
			out.append(i + 1 < data.length ? ALPHABET[bits >> 6 & 0x3f] : '=');
			out.append(i + 2 < data.length ? ALPHABET[bits & 0x3f] : '=');
		}
		return out.toString();
	}
}
