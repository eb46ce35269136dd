/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.sina.mail.utils;

public final class EmptyHolder {
}
