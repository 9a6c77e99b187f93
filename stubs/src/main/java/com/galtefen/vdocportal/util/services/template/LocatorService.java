// Stand-in for the portal's template locator: the URI that serves a template.
package com.galtefen.vdocportal.util.services.template;

import org.apache.turbine.util.RunData;

public class LocatorService {

	public static String getDynamicURITemplate(RunData data, String template) {
		return data.getRequest().getContextPath() + data.getRequest().getServletPath() + "/template/" + template;
	}
}
