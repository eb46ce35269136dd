/*
 * An empty final class with no fields or methods.
 */
package com.sina.mail;

public final class EmptyStub {
}
