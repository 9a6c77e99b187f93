package com.galtefen.vdocportal.security;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdocportal.session.services.PortalSessionServiceAccess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.turbine.services.security.TurbineSecurity;
import org.apache.turbine.services.security.UserAccount;
import org.apache.turbine.util.RunData;

/**
 * Logs users in against the directory: the account is kept in the session as portalUserAccount and
 * the session in the session registry until it ends.
 */
public class JaasSecurityHandler {

	/**
	 * Names of the request attribute or parameter that carries each credential.
	 */
	public static final String USERNAME = "Account_0username";
	public static final String PASSWORD = "Account_0password";
	public static final String SESSION_LISTENER = "portalSessionListener";

	/**
	 * Returns the user whose login and password match, or null.
	 */
	public static User verifyUserPassword(String login, String password) {
		User user = VDocManagers.getDirectoryManager().getUserByLogin(login);
		// The anonymous user is never returned, even when its password matches.
		if (user == null || user.isAnonymous() || !user.checkPassword(password)) {
			return null;
		}
		return user;
	}

	/**
	 * Logs in with the credentials of the request (attribute first, then parameter); no or wrong
	 * credentials give the anonymous account.
	 */
	public static UserAccount doTurbineLogin(RunData data) {
		HttpServletRequest request = data.getRequest();
		// With missing or wrong credentials the user is null, so the session gets the anonymous
		// account.
		return login(request, verifyUserPassword(getCredential(request, USERNAME), getCredential(request, PASSWORD)));
	}

	/**
	 * Logs in the user the container has authenticated, or the anonymous one.
	 */
	public static UserAccount doSdkLogin(HttpServletRequest request) {
		String login = request.getRemoteUser();
		return login(request, login == null ? null : VDocManagers.getDirectoryManager().getUserByLogin(login));
	}

	/**
	 * A request that carries login credentials asks for a new login.
	 */
	public static boolean checkIfReconnectionNeeded(HttpServletRequest req, HttpServletResponse resp) {
		// An empty user name counts as no credentials.
		return StringUtils.isNotEmpty(getCredential(req, USERNAME));
	}

	/**
	 * Binds the account of the user (anonymous when null) to the session of the request.
	 */
	public static UserAccount login(HttpServletRequest request, User user) {
		// hasLoggedIn is false for the anonymous account, so a failed login still binds an account
		// but not a login.
		UserAccount account = TurbineSecurity.getUserAccount(user != null ? user : VDocManagers.getDirectoryManager().getAnonymousUser());
		account.setHasLoggedIn(user != null);
		// Creates the session when the request has none.
		HttpSession session = request.getSession();
		session.setAttribute("portalUserAccount", account);
		session.setAttribute("RemoteAddr", request.getRemoteAddr());
		session.setAttribute("Protocol", "web");
		// replacing the listener of a previous login takes that login out of the registry
		session.setAttribute(SESSION_LISTENER, new SessionListener(account));
		// Registered after the listener swap, so the earlier login's removal for this same session
		// id runs first.
		PortalSessionServiceAccess.addSession(account, session, "web");
		return account;
	}

	private static String getCredential(HttpServletRequest request, String name) {
		// The attribute wins over a parameter of the same name; it must be a String.
		String value = (String) request.getAttribute(name);
		return value != null ? value : request.getParameter(name);
	}

	/**
	 * Takes the session out of the registry when it ends or is logged in again.
	 */
	private static class SessionListener implements HttpSessionBindingListener {

		/**
		 * The account of the login that bound this listener, so only that login is taken out.
		 */
		private UserAccount account;

		SessionListener(UserAccount account) {
			this.account = account;
		}

		public void valueUnbound(HttpSessionBindingEvent event) {
			PortalSessionServiceAccess.deleteSession(account, event.getSession().getId());
		}
	}
}
