// Stand-in for the portal's translation service: the locale the request asks for.
package com.galtefen.vdocportal.translation.services;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class TranslationServiceAccess {

	public static Locale getLocale(HttpServletRequest request) {
		return request.getLocale();
	}
}
