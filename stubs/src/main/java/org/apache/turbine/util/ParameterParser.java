// Stand-in for the Turbine fork's ParameterParser over the request parameters.
package org.apache.turbine.util;

import javax.servlet.http.HttpServletRequest;

public class ParameterParser {

	private HttpServletRequest request;

	ParameterParser(HttpServletRequest request) {
		this.request = request;
	}

	public String getString(String name) {
		return request.getParameter(name);
	}

	public String getString(String name, String defaultValue) {
		String value = request.getParameter(name);
		return value == null ? defaultValue : value;
	}

	public String[] getStrings(String name) {
		return request.getParameterValues(name);
	}
}
