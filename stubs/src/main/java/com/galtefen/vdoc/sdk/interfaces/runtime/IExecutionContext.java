// Stand-in for the SDK's execution context: the request being served, its response, session,
// context and authentication.
package com.galtefen.vdoc.sdk.interfaces.runtime;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.Enumeration;
import java.util.Locale;

public interface IExecutionContext {

	IRequest getRequest();

	IResponse getResponse();

	IContext getContext();

	IAuthentication getAuthentication();

	interface IRequest {

		Object getNativeRequest();

		ISession getSession();

		Object getAttribute(String name);

		void setAttribute(String name, Object value);

		String getParameter(String name);

		String getContextPath();

		String getBaseUrl();

		String getUserAgent();

		Enumeration<Locale> getLocales();

		String getCookieValue(String name);
	}

	interface IResponse {

		Object getNativeResponse();

		void setHeader(String name, String value);

		void addHeader(String name, String value);
	}

	interface ISession {

		String getId();

		Object getAttribute(String name);

		void setAttribute(String name, Object value);

		void removeAttribute(String name);
	}

	interface IAuthentication {

		IUser getUser();

		void setUser(IUser user);
	}
}
