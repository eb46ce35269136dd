package com.json.core.reader;

import com.json.core.internal.tree.TreeJsonReader;
import com.json.core.internal.JsonStateAdapter;

final class NamePropertyState extends JsonStateAdapter {
	/**
	 * Turns a pending property name into the matching value token; any other pending token throws.
	 */
	@Override
	public final void expectName(JsonScanner jsonScanner) {
		// Tree readers convert the name themselves and skip the token-code remapping.
		if (jsonScanner instanceof TreeJsonReader) {
			((TreeJsonReader) jsonScanner).promoteNameToValue();
			return;
		}
		int i = jsonScanner.peeked;
		if (i == 0) {
			i = JsonScanner.doPeek(jsonScanner);
		}
		if (i == 13) {
			jsonScanner.peeked = 9;
		} else if (i == 12) {
			jsonScanner.peeked = 8;
		} else if (i == 14) {
			jsonScanner.peeked = 10;
		} else {
			throw new IllegalStateException("Expected a name but was " + jsonScanner.peek() + "  at line " + JsonScanner.getLineNumber(jsonScanner) + " column " + jsonScanner.getColumnNumber());
		}
	}
}
