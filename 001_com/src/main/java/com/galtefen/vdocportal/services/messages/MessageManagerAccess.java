package com.galtefen.vdocportal.services.messages;

import com.galtefen.vdp.localization.structures.LocalizationMap;

import java.text.MessageFormat;
import java.util.HashSet;

import org.apache.turbine.util.RunData;

/**
 * Messages shown to the user, kept for the request being served. A key is translated through the
 * strings file; a key with no text stays as it is.
 */
public class MessageManagerAccess {

	public static final String ERRORS = "messages.errors";
	public static final String INFOS = "messages.infos";
	public static final String WARNINGS = "messages.warnings";

	public static void putError(RunData data, String key, Object[] args) {
		String text = LocalizationMap.getString(key, data.getLocale().getLanguage(), true);
		// Without arguments the text is kept as is; with them, braces are filled and single quotes
		// act as escapes.
		getMessages(data, ERRORS).add(args == null ? text : MessageFormat.format(text, args));
	}

	public static HashSet getErrors(RunData data) {
		return getMessages(data, ERRORS);
	}

	public static HashSet getInfos(RunData data) {
		return getMessages(data, INFOS);
	}

	public static HashSet getWarnings(RunData data) {
		return getMessages(data, WARNINGS);
	}

	private static HashSet getMessages(RunData data, String level) {
		// One set per level per request; a HashSet, so the same text added twice is shown once.
		// Callers get the live set.
		HashSet messages = (HashSet) data.getRequest().getAttribute(level);
		if (messages == null) {
			messages = new HashSet();
			data.getRequest().setAttribute(level, messages);
		}
		return messages;
	}
}
