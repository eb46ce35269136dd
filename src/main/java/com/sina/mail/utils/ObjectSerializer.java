/*
 * Converts Serializable objects to byte arrays with standard Java serialization and back. Null
 * maps to null in both directions, and an empty array reads as null. Stream and class-lookup
 * failures are rethrown as IllegalArgumentException, so callers handle no checked exceptions.
 */
package com.sina.mail.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象序列化，用于把对象存入数据库
 * 
 */
public final class ObjectSerializer {

	/**
	 * Java serialization of the object; null gives null.
	 */
	public static byte[] serialize(Serializable obj) {
		if (obj == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			// Closing flushes the ObjectOutputStream's buffered block data into the byte stream;
			// without it, toByteArray could return an incomplete object.
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot serialize " + obj.getClass().getName(), e);
		}
	}

	/**
	 * Reads back what serialize wrote; null or empty gives null.
	 */
	public static Object deserialize(byte[] buf) {
		if (buf == null || buf.length == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf));
			try {
				// The object is returned after the finally block has closed the stream.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot deserialize", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Cannot deserialize", e);
		}
	}
}
