/*
 * Lazily created singleton around an ICU transliterator chain: Han to Latin, accents reduced to
 * ASCII, then lower case. getPinyin removes the spaces the chain leaves between syllables.
 */
package cn.selvenor.util.SizeBar;

import android.icu.text.Transliterator;

/** 汉字转小写拼音（无声调、无空格） */
public class PinyinUtil {
	private static PinyinUtil instance;
	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

	public static PinyinUtil getInstance() {
		if (instance == null) {
			instance = new PinyinUtil();
		}
		return instance;
	}

	public String getPinyin(String text) {
		// Every space is removed, so an output such as "ab cd" becomes "abcd".
		return transliterator.transliterate(text).replace(" ", "");
	}
}
