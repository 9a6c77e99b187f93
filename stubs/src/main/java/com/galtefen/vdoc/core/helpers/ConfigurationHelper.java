// Stand-in for the platform's configuration helper, read from the settings.
package com.galtefen.vdoc.core.helpers;

import org.apache.turbine.services.resources.TurbineResources;

public class ConfigurationHelper {

	public static boolean isForceAnonymousDefaultLanguage() {
		return "true".equals(TurbineResources.getString("locale.forceAnonymousDefaultLanguage"));
	}

	public static String getDefaultLanguage() {
		return TurbineResources.getString("locale.default.language");
	}
}
