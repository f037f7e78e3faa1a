/*
 * Converts bytes to uppercase hex, two digits per byte. For example, {0x0A, (byte) 0xFF} gives
 * "0AFF", because the formatter prints a negative byte as unsigned. Null input gives null, and an
 * empty array gives "".
 */
package com.dalsaren.lang;

public final class StringUtils {

	private StringUtils() {
		super();
	}

	public static String byteToHex(final byte[] data) {
		final String result;

		if (data == null) {
			result = null;
		} else {
			final StringBuilder builder = new StringBuilder();
			for (byte b : data) {
				builder.append(String.format("%02X", b));
			}
			result = builder.toString();
		}

		return result;
	}
	
}
