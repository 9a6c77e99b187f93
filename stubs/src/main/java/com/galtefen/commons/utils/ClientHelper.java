// Stand-in for the platform's client helper: style sheet suffixes for the browser of a user agent,
// most specific first.
package com.galtefen.commons.utils;

import java.util.ArrayList;
import java.util.List;

public class ClientHelper {

	public static Object[] getStyleSheetSuffixes(String userAgent) {
		List suffixes = new ArrayList();
		if (userAgent != null) {
			if (userAgent.contains("MSIE") || userAgent.contains("Trident")) {
				suffixes.add("_ie");
			}
			else if (userAgent.contains("Firefox")) {
				suffixes.add("_ff");
			}
			else if (userAgent.contains("AppleWebKit")) {
				suffixes.add("_webkit");
			}
		}
		suffixes.add("");
		return suffixes.toArray();
	}
}
