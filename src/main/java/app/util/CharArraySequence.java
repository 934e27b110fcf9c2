/*
 * CharSequence view over a char array that builds its String form once and reuses it.
 */
package app.util;

public final class CharArraySequence implements CharSequence {

	public char[] chars;

	public String cachedString;

	public final char charAt(int index) {
		return this.chars[index];
	}

	public final int length() {
		return this.chars.length;
	}

	public final CharSequence subSequence(int start, int end) {
		// Copies the range into a new String, so start 1 and end 4 yield three characters.
		return new String(this.chars, start, end - start);
	}

	public final String toString() {
		if (cachedString == null) {
			cachedString = new String(chars);
		}
		return cachedString;
	}
}
