/*
 * Builds the fixed emoji list once, when the class loads, with one Emojicon per code point in the
 * order of codes.
 */
package emoji;

/** 表情面板中的表情 */
public class EmojiCatalog {
	public static final Emojicon[] EMOJICONS;

	static {
		int[] codes = {0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F609, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C, 0x1F622,
				0x1F62D, 0x1F631, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F339, 0x1F389, 0x1F4AF};
		EMOJICONS = new Emojicon[codes.length];
		for (int i = 0; i < codes.length; i++) {
			EMOJICONS[i] = new Emojicon(codes[i]);
		}
	}
}
