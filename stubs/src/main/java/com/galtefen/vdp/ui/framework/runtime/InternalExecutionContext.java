// Stand-in for the UI framework's execution context: the servlet one with the controller that
// serves the request.
package com.galtefen.vdp.ui.framework.runtime;

import com.galtefen.vdp.ui.servlets.BaseServletExecutionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalExecutionContext extends BaseServletExecutionContext {

	private Object customController;

	public InternalExecutionContext(HttpServletRequest request, HttpServletResponse response, Object customController) {
		super(request, response);
		this.customController = customController;
	}

	public Object getCustomController() {
		return customController;
	}
}
