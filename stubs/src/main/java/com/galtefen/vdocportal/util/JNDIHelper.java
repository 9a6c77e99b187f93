// Stand-in for the portal's JNDI helper: the initial context properties from the settings.
package com.galtefen.vdocportal.util;

import java.util.Properties;

import javax.naming.Context;

import org.apache.turbine.services.resources.TurbineResources;

public class JNDIHelper {

	public static Properties getPortalInitialContextProperties() {
		Properties props = new Properties();
		String factory = TurbineResources.getString("jndi.initial.factory");
		String url = TurbineResources.getString("jndi.provider.url");
		if (factory != null) {
			props.put(Context.INITIAL_CONTEXT_FACTORY, factory);
		}
		if (url != null) {
			props.put(Context.PROVIDER_URL, url);
		}
		return props;
	}
}
