/*
 * Holds one code point as a String; a code point above U+FFFF becomes a surrogate pair.
 */
package emoji;

import java.io.Serializable;

/** 一个表情（Unicode 字符） */
public class Emojicon implements Serializable {
	private final String emoji;

	public Emojicon(int codePoint) {
		emoji = new String(Character.toChars(codePoint));
	}

	public String getEmoji() {
		return emoji;
	}
}
