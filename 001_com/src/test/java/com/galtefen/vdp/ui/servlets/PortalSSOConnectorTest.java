/*
 * Checks PortalSSOConnector in several cases: login, reconnection, anonymous access, a user
 * supplied by the container, and per-account temporary data, permanent data and formats. Each test
 * instance holds one connector, one new directory user and one mock session. The request helper
 * wraps a new mock request on that session in an InternalExecutionContext and replaces the
 * response field, so assertions read the latest response. Tests that need a new login assign a new
 * MockHttpSession to the field before calling request again.
 */
package com.galtefen.vdp.ui.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.ICustomAuthenticationController;
import com.galtefen.vdocportal.session.services.PortalSessionServiceAccess;
import com.galtefen.vdp.ui.framework.runtime.InternalExecutionContext;

import java.util.Locale;

import javax.servlet.http.Cookie;

import org.apache.turbine.services.security.UserAccount;
import org.apache.turbine.util.RunData;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class PortalSSOConnectorTest {

	PortalSSOConnector connector = new PortalSSOConnector();
	/**
	 * JUnit creates a new test instance for each test method by default, so each test gets its own
	 * user.
	 */
	User user = VDocManagers.getDirectoryManager().createUser("sso" + System.nanoTime(), "secret1", "John", "Doe");
	MockHttpSession session = new MockHttpSession();
	/**
	 * Reassigned by every request call, so it always holds the last response built.
	 */
	MockHttpServletResponse response;

	/**
	 * A null password leaves out the login parameters, giving a request without credentials. The
	 * controller argument goes straight to the context. The French preferred locale and the
	 * "/portal" context path appear later in the format and cookie assertions.
	 */
	InternalExecutionContext request(String password, Object controller) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);
		request.setContextPath("/portal");
		request.addPreferredLocale(Locale.FRENCH);
		if (password != null) {
			request.setParameter("Account_0username", user.getLogin());
			request.setParameter("Account_0password", password);
		}
		response = new MockHttpServletResponse();
		// The RunData object is dropped. The tests only need it constructed over this request and
		// response before the context is built.
		new RunData(request, response);
		return new InternalExecutionContext(request, response, controller);
	}

	@Test
	void logsInAndReconnects() throws Exception {
		// The first login registers one session and sets no cookie.
		assertSame(user, connector.getUser(request("secret1", null)));
		UserAccount account = (UserAccount) session.getAttribute("portalUserAccount");
		assertTrue(account.hasLoggedIn());
		assertEquals(1, PortalSessionServiceAccess.getSessionsNumberByUser(user));
		assertNull(response.getCookie("NSSSC"));

		// a known session with credentials logs in again and gets the front-channel cookie
		assertSame(user, connector.getUser(request("secret1", null)));
		// On reconnection the cookie value is the session id, and its path is the logout page
		// under the context path.
		assertEquals(session.getId(), response.getCookie("NSSSC").getValue());
		assertEquals("/portal/navigation/openid-connect-front-channel-logout", response.getCookie("NSSSC").getPath());
		// Still one session: logging in again on a known session does not register it twice.
		assertEquals(1, PortalSessionServiceAccess.getSessionsNumberByUser(user));

		MockHttpServletRequest logout = new MockHttpServletRequest();
		logout.setCookies(new Cookie("NSSSC", session.getId()));
		// A later request that carries only the cookie resolves back to the same session object.
		assertSame(session, PortalSessionServiceAccess.getNoSameSiteSessionCookie(new BaseServletExecutionContext(logout, response)));
	}

	@Test
	void anonymousAccessFollowsTheContext() {
		InternalExecutionContext ec = request("wrong", null);
		// setContext takes a lookup from setting name to value. Answering "false" for every name
		// means a wrong password yields no user, though the stored account is still marked
		// anonymous.
		ec.setContext(name -> "false");
		assertNull(connector.getUser(ec));
		assertTrue(((UserAccount) session.getAttribute("portalUserAccount")).isAnonymous());

		ec = request(null, null);
		// Only AllowAnonymous answers "true" here, which is enough to get an anonymous user
		// without credentials.
		ec.setContext(name -> "AllowAnonymous".equals(name) ? "true" : null);
		assertTrue(connector.getUser(ec).isAnonymous());

		ec = request(null, null);
		ec.setContext(name -> "false");
		// With anonymous access refused there is no user, until a WID request parameter is added;
		// the test then expects an anonymous user.
		assertNull(connector.getUser(ec));
		((MockHttpServletRequest) ec.getRequest().getNativeRequest()).setParameter("WID", "1");
		assertTrue(connector.getUser(ec).isAnonymous());
	}

	@Test
	void aCustomAuthenticationControllerTakesTheContainerUser() {
		// The empty anonymous ICustomAuthenticationController keeps its default methods. With the
		// remote user set, the connector returns the directory user of that login without any
		// password.
		InternalExecutionContext ec = request(null, new ICustomAuthenticationController() {});
		((MockHttpServletRequest) ec.getRequest().getNativeRequest()).setRemoteUser(user.getLogin());
		assertSame(user, connector.getUser(ec));
	}

	@Test
	void keepsDataAndFormatsOfTheAccount() {
		InternalExecutionContext ec = request("secret1", null);
		// getUser has not run yet, so there is no account: temporary data written now is not kept.
		// The format locale still follows the French request.
		assertNull(connector.getTemporaryData(ec, "basket"));
		connector.setTemporaryData(ec, "basket", "ignored");
		assertNull(connector.getTemporaryData(ec, "basket"));
		assertEquals(Locale.FRENCH, connector.getFormatService(ec).getLocale());

		connector.getUser(ec);
		connector.setTemporaryData(ec, "basket", "full");
		connector.setPermanentData(ec, "skin", "blue");
		assertEquals("full", connector.getTemporaryData(ec, "basket"));
		assertEquals(Locale.FRENCH, connector.getFormatService(ec).getLocale());

		// a new login starts from the saved permanent data only
		session.invalidate();
		// The session field is replaced before request is called again, because request binds
		// whatever session the field holds.
		session = new MockHttpSession();
		ec = request("secret1", null);
		connector.getUser(ec);
		// Temporary data died with the old session, while the permanent skin was saved with the
		// account.
		assertNull(connector.getTemporaryData(ec, "basket"));
		assertEquals("blue", connector.getSkin(ec));

		session = new MockHttpSession();
		ec = request(null, null);
		connector.getUser(ec);
		// Without credentials the test expects the default skin and English formats, even though
		// the request still prefers French.
		assertEquals("default", connector.getSkin(ec));
		assertEquals(Locale.ENGLISH, connector.getFormatService(ec).getLocale());
	}
}
