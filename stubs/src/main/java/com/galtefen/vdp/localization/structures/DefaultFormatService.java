// Stand-in for the platform's format service: formats for a locale the server supports.
package com.galtefen.vdp.localization.structures;

import com.galtefen.vdp.localization.interfaces.IFormatService;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.apache.turbine.services.resources.TurbineResources;

public class DefaultFormatService implements IFormatService {

	private Locale locale;

	private DefaultFormatService(Locale locale) {
		this.locale = locale;
	}

	public static IFormatService fromLocale(Locale locale) {
		return new DefaultFormatService(locale);
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * The locale when the server supports its language, else the first accepted one it supports,
	 * else the default language.
	 */
	public static Locale resolveServerLocale(Locale locale, Enumeration<Locale> accepted) {
		List languages = Arrays.asList(TurbineResources.getString("locale.languages").split(","));
		if (locale != null && languages.contains(locale.getLanguage())) {
			return locale;
		}
		while (accepted != null && accepted.hasMoreElements()) {
			Locale candidate = accepted.nextElement();
			if (languages.contains(candidate.getLanguage())) {
				return candidate;
			}
		}
		return new Locale(TurbineResources.getString("locale.default.language"));
	}
}
