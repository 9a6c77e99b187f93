// Stand-in for the Turbine fork's RunData over one servlet request and its response; as the Turbine
// servlet does, it is kept on the request as "rundata".
package org.apache.turbine.util;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RunData {

	private HttpServletRequest request;
	private HttpServletResponse response;
	private ParameterParser parameters;

	public RunData(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		this.parameters = new ParameterParser(request);
		request.setAttribute("rundata", this);
	}

	public ParameterParser getParameters() {
		return parameters;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public HttpSession getSession() {
		return request.getSession();
	}

	public Locale getLocale() {
		return request.getLocale();
	}

	/**
	 * Sends what is buffered to the client.
	 */
	public void save() throws Exception {
		response.flushBuffer();
	}
}
