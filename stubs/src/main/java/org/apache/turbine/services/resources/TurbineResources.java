// Stand-in for the Turbine fork's settings: TurbineResources.properties from the classpath, where a
// system property of the same name overrides a value.
package org.apache.turbine.services.resources;

import java.io.InputStream;
import java.util.Properties;

public class TurbineResources {

	private static Properties props;

	private static synchronized Properties getProperties() {
		if (props == null) {
			props = new Properties();
			try (InputStream in = TurbineResources.class.getClassLoader().getResourceAsStream("TurbineResources.properties")) {
				if (in != null) {
					props.load(in);
				}
			}
			catch (Exception e) {
				throw new IllegalStateException("TurbineResources.properties can't be read", e);
			}
		}
		return props;
	}

	public static String getString(String key) {
		return System.getProperty(key, getProperties().getProperty(key));
	}

	public static int getInt(String key, int defaultValue) {
		String value = getString(key);
		return (value == null || value.trim().length() == 0) ? defaultValue : Integer.parseInt(value.trim());
	}
}
