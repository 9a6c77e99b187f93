// Stand-in for the platform's execution context over servlet objects. As the portal's servlet
// does, the context of the request being served is kept per thread (ThreadLocalHelper).
package com.galtefen.vdp.ui.servlets;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdocportal.util.ThreadLocalHelper;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BaseServletExecutionContext implements IExecutionContext, IExecutionContext.IAuthentication {

	public static final String EXECUTION_CONTEXT = "executionContext";

	private Request request;
	private Response response;
	private IContext context;
	private IUser user;

	public BaseServletExecutionContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = new Request(request);
		this.response = new Response(response);
		ThreadLocalHelper.setObject(EXECUTION_CONTEXT, this);
	}

	public IRequest getRequest() {
		return request;
	}

	public IResponse getResponse() {
		return response;
	}

	public IContext getContext() {
		return context;
	}

	public void setContext(IContext context) {
		this.context = context;
	}

	public IAuthentication getAuthentication() {
		return this;
	}

	public IUser getUser() {
		return user;
	}

	public void setUser(IUser user) {
		this.user = user;
	}

	public static class Request implements IRequest {

		private HttpServletRequest request;

		public Request(HttpServletRequest request) {
			this.request = request;
		}

		public Object getNativeRequest() {
			return request;
		}

		public ISession getSession() {
			return new Session(request.getSession());
		}

		public Object getAttribute(String name) {
			return request.getAttribute(name);
		}

		public void setAttribute(String name, Object value) {
			request.setAttribute(name, value);
		}

		public String getParameter(String name) {
			return request.getParameter(name);
		}

		public String getContextPath() {
			return request.getContextPath();
		}

		public String getBaseUrl() {
			return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/";
		}

		public String getUserAgent() {
			return request.getHeader("User-Agent");
		}

		public Enumeration<Locale> getLocales() {
			return request.getLocales();
		}

		public String getCookieValue(String name) {
			Cookie[] cookies = request.getCookies();
			for (int i = 0; cookies != null && i < cookies.length; i++) {
				if (cookies[i].getName().equals(name)) {
					return cookies[i].getValue();
				}
			}
			return null;
		}
	}

	public static class Response implements IResponse {

		private HttpServletResponse response;

		public Response(HttpServletResponse response) {
			this.response = response;
		}

		public Object getNativeResponse() {
			return response;
		}

		public void setHeader(String name, String value) {
			response.setHeader(name, value);
		}

		public void addHeader(String name, String value) {
			response.addHeader(name, value);
		}
	}

	public static class Session implements ISession {

		private HttpSession session;

		public Session(HttpSession session) {
			this.session = session;
		}

		public String getId() {
			return session.getId();
		}

		public Object getAttribute(String name) {
			return session.getAttribute(name);
		}

		public void setAttribute(String name, Object value) {
			session.setAttribute(name, value);
		}

		public void removeAttribute(String name) {
			session.removeAttribute(name);
		}
	}
}
