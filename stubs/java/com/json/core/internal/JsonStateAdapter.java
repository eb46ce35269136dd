/*
 * Stand-in for the outside JSON reader library that json/core/reader/NamePropertyState plugs into
 * (no registry serves it): written from that caller, only the members it uses.
 */
package com.json.core.internal;

import com.json.core.reader.JsonScanner;

/**
 * A step of the reader that a state class supplies.
 */
public abstract class JsonStateAdapter {

	/**
	 * Turns the name the scanner is at into a string value, so it can be read as one.
	 */
	public abstract void expectName(JsonScanner scanner);
}
