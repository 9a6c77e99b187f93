// Stand-in for the Turbine fork's UserAccount: a directory user with its temporary and permanent
// data.
package org.apache.turbine.services.security;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.localization.structures.DefaultFormatService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class UserAccount {

	private User user;
	private boolean hasLoggedIn = false;
	private Map temporaryData = new HashMap();
	private Map permanentData;

	UserAccount(User user, Map permanentData) {
		this.user = user;
		this.permanentData = permanentData;
	}

	public User getUser() {
		return user;
	}

	public boolean isAnonymous() {
		return user.isAnonymous();
	}

	public boolean hasLoggedIn() {
		return hasLoggedIn;
	}

	public void setHasLoggedIn(boolean hasLoggedIn) {
		this.hasLoggedIn = hasLoggedIn;
	}

	public Object getTemporaryData(String key) {
		return temporaryData.get(key);
	}

	public void setTemporaryData(String key, Object data) {
		temporaryData.put(key, data);
	}

	public Object getPermanentData(String key) {
		return permanentData.get(key);
	}

	public void setPermanentData(String key, Object data) {
		permanentData.put(key, data);
	}

	Map getPermanentData() {
		return permanentData;
	}

	public IFormatService getFormatService(Locale locale) {
		return DefaultFormatService.fromLocale(locale);
	}

	public TimeZone getTimeZone() {
		String id = (String) permanentData.get("timeZone");
		return id == null ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
	}
}
