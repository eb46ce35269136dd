/*
 * Stand-in for the outside JSON reader library that json/core/reader/NamePropertyState plugs into
 * (no registry serves it): written from that caller, only the members it uses.
 */
package com.json.core.internal.tree;

import com.json.core.reader.JsonScanner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a tree that is already parsed (Map for objects, List for arrays, String, Number, Boolean
 * and null) as a stream of tokens.
 */
public final class TreeJsonReader extends JsonScanner {
	private static final Object NULL_VALUE = new Object();
	private final List<Object> stack = new ArrayList<Object>();

	public TreeJsonReader(Object root) {
		push(root);
	}

	/**
	 * At a name of an object, makes the name a string value followed by the value it names.
	 */
	public void promoteNameToValue() {
		if (!"NAME".equals(peek())) {
			throw new IllegalStateException("Expected a name but was " + peek());
		}
		Entries entries = (Entries) stack.get(stack.size() - 1);
		Map.Entry<?, ?> entry = entries.iterator.next();
		push(entry.getValue());
		push(String.valueOf(entry.getKey()));
		peeked = 0;
	}

	@Override
	protected int scan() {
		if (stack.isEmpty()) {
			return EOF;
		}
		int last = stack.size() - 1;
		Object top = stack.get(last);
		if (top instanceof Entries) {
			if (((Entries) top).iterator.hasNext()) {
				return DOUBLE_QUOTED_NAME;
			}
			stack.remove(last);
			return END_OBJECT;
		}
		if (top instanceof Iterator) {
			Iterator<?> items = (Iterator<?>) top;
			if (items.hasNext()) {
				push(items.next());
				return scan();
			}
			stack.remove(last);
			return END_ARRAY;
		}
		if (top instanceof Map) {
			stack.set(last, new Entries(((Map<?, ?>) top).entrySet().iterator()));
			return BEGIN_OBJECT;
		}
		if (top instanceof List) {
			stack.set(last, ((List<?>) top).iterator());
			return BEGIN_ARRAY;
		}
		stack.remove(last);
		if (top == NULL_VALUE) {
			return NULL;
		}
		if (top instanceof Boolean) {
			return ((Boolean) top) ? TRUE : FALSE;
		}
		return top instanceof Number ? NUMBER : DOUBLE_QUOTED;
	}

	private void push(Object value) {
		stack.add(value == null ? NULL_VALUE : value);
	}

	private static final class Entries {
		final Iterator<? extends Map.Entry<?, ?>> iterator;

		Entries(Iterator<? extends Map.Entry<?, ?>> iterator) {
			this.iterator = iterator;
		}
	}
}
