/*
 * Stand-in for the outside codec library that utils/RsaUtils uses (no registry serves it):
 * written from its callers, only the members they call.
 */
package codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes everything read from in and writes the result to out.
 */
public interface StreamDecoder {
	void decode(InputStream in, OutputStream out) throws IOException;
}
