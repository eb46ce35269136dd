/*
 * Makes a reader treat the pending object name as a value, by delegating to a tree reader or by
 * rewriting a stream reader's cached peeked token code.
 */
package com.google.gson.stream;

import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.internal.JsonReaderInternalAccess;

import java.io.IOException;

final class NamePropertyState extends JsonReaderInternalAccess {
	@Override
	public final void promoteNameToValue(JsonReader jsonReader) throws IOException {
		if (jsonReader instanceof JsonTreeReader) {
			((JsonTreeReader) jsonReader).promoteNameToValue();
			return;
		}
		// A cached code of 0 means nothing has been peeked yet, so doPeek computes it before the
		// remap.
		int i = jsonReader.peeked;
		if (i == 0) {
			i = jsonReader.doPeek();
		}
		// Each of three name codes maps to its own value code, and any other token fails with its
		// line and column.
		if (i == 13) {
			jsonReader.peeked = 9;
		} else if (i == 12) {
			jsonReader.peeked = 8;
		} else if (i == 14) {
			jsonReader.peeked = 10;
		} else {
			throw new IllegalStateException("Expected a name but was " + jsonReader.peek() + "  at line " + jsonReader.getLineNumber() + " column " + jsonReader.getColumnNumber());
		}
	}
}
