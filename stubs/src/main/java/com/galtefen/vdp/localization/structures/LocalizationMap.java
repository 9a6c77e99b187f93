// Stand-in for the platform's localization map: texts of the strings.properties file found on the
// classpath.
package com.galtefen.vdp.localization.structures;

import java.io.InputStream;
import java.util.Properties;

public class LocalizationMap {

	private static Properties strings;

	private static synchronized Properties getStrings() {
		if (strings == null) {
			strings = new Properties();
			try (InputStream in = LocalizationMap.class.getClassLoader().getResourceAsStream("strings.properties")) {
				if (in != null) {
					strings.load(in);
				}
			}
			catch (Exception e) {
				throw new IllegalStateException("strings.properties can't be read", e);
			}
		}
		return strings;
	}

	/**
	 * The text of a key; a key with no text gives the key itself when keyIfMissing, else null.
	 * There is one strings file, so the language does not change the text.
	 */
	public static String getString(String key, String language, boolean keyIfMissing) {
		String text = key == null ? null : getStrings().getProperty(key);
		return (text == null && keyIfMissing) ? key : text;
	}
}
