/*
 * Stand-in for the outside JSON reader library that json/core/reader/NamePropertyState plugs into
 * (no registry serves it): written from that caller, only the members it uses.
 */
package com.json.core.reader;

import java.io.IOException;
import java.io.Reader;

/**
 * Streaming JSON scanner. doPeek reads the next token and keeps its code in peeked; setting
 * peeked back to 0 drops the token, so the next doPeek reads the one after it. Malformed input
 * throws IllegalStateException.
 */
public class JsonScanner {
	protected static final int BEGIN_OBJECT = 1;
	protected static final int END_OBJECT = 2;
	protected static final int BEGIN_ARRAY = 3;
	protected static final int END_ARRAY = 4;
	protected static final int TRUE = 5;
	protected static final int FALSE = 6;
	protected static final int NULL = 7;
	protected static final int SINGLE_QUOTED = 8;
	protected static final int DOUBLE_QUOTED = 9;
	protected static final int UNQUOTED = 10;
	protected static final int SINGLE_QUOTED_NAME = 12;
	protected static final int DOUBLE_QUOTED_NAME = 13;
	protected static final int UNQUOTED_NAME = 14;
	protected static final int NUMBER = 16;
	protected static final int EOF = 17;
	private static final String[] TOKENS = { "NONE", "BEGIN_OBJECT", "END_OBJECT", "BEGIN_ARRAY", "END_ARRAY",
			"BOOLEAN", "BOOLEAN", "NULL", "STRING", "STRING", "STRING", "STRING", "NAME", "NAME", "NAME", "NUMBER",
			"NUMBER", "END_DOCUMENT" };

	private static final int EMPTY_DOCUMENT = 0;
	private static final int NONEMPTY_DOCUMENT = 1;
	private static final int EMPTY_OBJECT = 2;
	private static final int DANGLING_NAME = 3;
	private static final int NONEMPTY_OBJECT = 4;
	private static final int EMPTY_ARRAY = 5;
	private static final int NONEMPTY_ARRAY = 6;

	protected int peeked = 0;
	private final Reader in;
	private int pushedBack = -1;
	private int line = 1;
	private int column = 1;
	private int[] scopes = new int[32];
	private int depth = 1;

	public JsonScanner(Reader in) {
		this.in = in;
		scopes[0] = EMPTY_DOCUMENT;
	}

	/**
	 * For readers that walk something other than text; they override scan.
	 */
	protected JsonScanner() {
		this(null);
	}

	static int doPeek(JsonScanner scanner) {
		return scanner.peeked = scanner.scan();
	}

	static int getLineNumber(JsonScanner scanner) {
		return scanner.line;
	}

	public int getColumnNumber() {
		return column;
	}

	/**
	 * The kind of the next token, e.g. "NAME" or "STRING".
	 */
	public String peek() {
		int p = peeked;
		if (p == 0) {
			p = doPeek(this);
		}
		return TOKENS[p];
	}

	/**
	 * Reads the next token and returns its code.
	 */
	protected int scan() {
		int scope = scopes[depth - 1];
		if (scope == EMPTY_ARRAY || scope == NONEMPTY_ARRAY) {
			scopes[depth - 1] = NONEMPTY_ARRAY;
			int c = next();
			if (c == ']') {
				depth--;
				return END_ARRAY;
			}
			if (scope == EMPTY_ARRAY) {
				pushBack(c);
			} else if (c != ',') {
				throw syntaxError("Unterminated array");
			}
		} else if (scope == EMPTY_OBJECT || scope == NONEMPTY_OBJECT) {
			int c = next();
			if (c == '}') {
				depth--;
				return END_OBJECT;
			}
			if (scope == NONEMPTY_OBJECT) {
				if (c != ',') {
					throw syntaxError("Unterminated object");
				}
				c = next();
			}
			scopes[depth - 1] = DANGLING_NAME;
			int code = c == '"' ? DOUBLE_QUOTED_NAME : c == '\'' ? SINGLE_QUOTED_NAME : UNQUOTED_NAME;
			if (code == UNQUOTED_NAME) {
				readLiteral(c);
			} else {
				readString(c);
			}
			if (next() != ':') {
				throw syntaxError("Expected ':'");
			}
			return code;
		} else if (scope == DANGLING_NAME) {
			scopes[depth - 1] = NONEMPTY_OBJECT;
		} else if (scope == EMPTY_DOCUMENT) {
			scopes[depth - 1] = NONEMPTY_DOCUMENT;
		} else {
			int c = skipWhitespace();
			if (c == -1) {
				return EOF;
			}
			pushBack(c);
		}
		return scanValue();
	}

	private int scanValue() {
		int c = next();
		if (c == '{' || c == '[') {
			if (depth == scopes.length) {
				int[] grown = new int[depth * 2];
				System.arraycopy(scopes, 0, grown, 0, depth);
				scopes = grown;
			}
			scopes[depth++] = c == '{' ? EMPTY_OBJECT : EMPTY_ARRAY;
			return c == '{' ? BEGIN_OBJECT : BEGIN_ARRAY;
		}
		if (c == '"' || c == '\'') {
			readString(c);
			return c == '"' ? DOUBLE_QUOTED : SINGLE_QUOTED;
		}
		String literal = readLiteral(c);
		if (literal.equals("true")) {
			return TRUE;
		}
		if (literal.equals("false")) {
			return FALSE;
		}
		if (literal.equals("null")) {
			return NULL;
		}
		return literal.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?") ? NUMBER : UNQUOTED;
	}

	private String readString(int quote) {
		StringBuilder text = new StringBuilder();
		int c;
		while ((c = read()) != quote) {
			if (c == -1) {
				throw syntaxError("Unterminated string");
			}
			if (c == '\\') {
				c = read();
				switch (c) {
				case 'n': c = '\n'; break;
				case 't': c = '\t'; break;
				case 'r': c = '\r'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'u':
					char[] hex = new char[4];
					for (int i = 0; i < 4; i++) {
						hex[i] = (char) read();
					}
					try {
						c = Integer.parseInt(new String(hex), 16);
					} catch (NumberFormatException e) {
						throw syntaxError("Bad escape \\u" + new String(hex));
					}
					break;
				case -1:
					throw syntaxError("Unterminated string");
				default:
					break;
				}
			}
			text.append((char) c);
		}
		return text.toString();
	}

	private String readLiteral(int first) {
		StringBuilder text = new StringBuilder();
		int c = first;
		while (c != -1 && " \t\r\n,:{}[]".indexOf(c) < 0) {
			text.append((char) c);
			c = read();
		}
		if (c != -1 && " \t\r\n".indexOf(c) < 0) {
			pushBack(c);
		}
		if (text.length() == 0) {
			throw syntaxError("Expected a value");
		}
		return text.toString();
	}

	private int next() {
		int c = skipWhitespace();
		if (c == -1) {
			throw syntaxError("End of input");
		}
		return c;
	}

	private int skipWhitespace() {
		int c;
		do {
			c = read();
		} while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
		return c;
	}

	private int read() {
		int c = pushedBack;
		pushedBack = -1;
		if (c == -1) {
			try {
				c = in.read();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		if (c == '\n') {
			line++;
			column = 1;
		} else if (c != -1) {
			column++;
		}
		return c;
	}

	private void pushBack(int c) {
		pushedBack = c;
		column--;
	}

	private IllegalStateException syntaxError(String message) {
		return new IllegalStateException(message + " at line " + line + " column " + column);
	}
}
