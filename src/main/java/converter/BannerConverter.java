/*
 * Copies an ad's pageId and url into a map under the keys JumpParam reads; null values are kept as
 * null entries.
 */
package converter;

import com.prisavan.bean.ADMData;

import java.util.HashMap;
import java.util.Map;

/** Turns an ad into the values of its jump. */
public class BannerConverter {
	public static Map<String, String> convert(ADMData.ListBean ad) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("pageId", ad.getPageId());
		values.put("url", ad.getUrl());
		return values;
	}
}
