/*
 * Runs OpenIdConnectFrontChannelLogoutController against a MockOAuth2Server started on the
 * loopback address, which acts as the identity provider. Before each test, four system properties
 * point the portal at that provider. login creates a user, logs it in twice so the connector sets
 * its cookie, and plants id_token, session_state and refresh_token in the session. frontChannel
 * then calls the controller the way the provider's iframe would, passing iss and sid, and reads
 * the Result from a request attribute. The cookie and response fields carry state from these
 * helpers to the assertions.
 */
package com.vs.interop.openid.connect.controllers;

import static org.junit.jupiter.api.Assertions.*;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.sdk.controllers.BaseController.Result;
import com.galtefen.vdocportal.session.services.PortalSessionServiceAccess;
import com.galtefen.vdp.ui.framework.runtime.InternalExecutionContext;
import com.galtefen.vdp.ui.servlets.BaseServletExecutionContext;
import com.galtefen.vdp.ui.servlets.PortalSSOConnector;
import com.nimbusds.jwt.JWT;
import com.nimbusds.oauth2.sdk.OAuth2Error;
import com.nimbusds.oauth2.sdk.TokenRequest;

import java.net.InetAddress;

import javax.servlet.http.Cookie;

import no.nav.security.mock.oauth2.MockOAuth2Server;
import no.nav.security.mock.oauth2.OAuth2Exception;
import no.nav.security.mock.oauth2.token.DefaultOAuth2TokenCallback;
import org.apache.turbine.util.RunData;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class OpenIdConnectFrontChannelLogoutControllerTest {

	/**
	 * These keys are in the same order as the values built in settings, which sets them pairwise
	 * by index.
	 */
	static final String[] SETTINGS = { "openid.connect.issuer.uri", "openid.connect.token.endpoint.uri", "openid.connect.client.id", "openid.connect.client.secret" };
	static MockOAuth2Server idp = new MockOAuth2Server();
	static String issuer;
	static String origin;
	MockHttpServletResponse response;
	Cookie cookie;

	@BeforeAll
	static void startProvider() {
		// Port 0 lets the system pick any free port, so the issuer URL is only known after start.
		idp.start(InetAddress.getLoopbackAddress(), 0);
		issuer = idp.issuerUrl("default").toString();
		origin = issuer.substring(0, issuer.indexOf('/', "http://".length()));
	}

	@AfterAll
	static void stopProvider() {
		// Clears the properties so they do not leak into later test classes in the same JVM.
		idp.shutdown();
		for (String key : SETTINGS) {
			System.clearProperty(key);
		}
	}

	@BeforeEach
	void settings() {
		String[] values = { issuer, idp.tokenEndpointUrl("default").toString(), "portal", "portal-secret" };
		for (int i = 0; i < SETTINGS.length; i++) {
			System.setProperty(SETTINGS[i], values[i]);
		}
	}

	/** The portal's OIDC login: the user logs in, then again (a reconnection, which sets the NSSSC cookie). */
	MockHttpSession login(String login) {
		// The login is used as given, so each test passes a login of its own.
		VDocManagers.getDirectoryManager().createUser(login, "secret1", "A", login);
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse loginResponse = new MockHttpServletResponse();
		request.setParameter("Account_0username", login);
		request.setParameter("Account_0password", "secret1");
		new RunData(request, loginResponse);
		InternalExecutionContext ec = new InternalExecutionContext(request, loginResponse, null);
		// The second getUser is the reconnection that adds the cookie to loginResponse.
		new PortalSSOConnector().getUser(ec);
		new PortalSSOConnector().getUser(ec);
		// Kept in a field so frontChannel can send it. It is null if no cookie was set.
		cookie = loginResponse.getCookie("NSSSC");
		MockHttpSession session = (MockHttpSession) request.getSession();
		// issueToken returns a token signed by the mock provider. session_state is "sid-" plus the
		// login, which is the sid a matching test sends.
		session.setAttribute("id_token", idp.issueToken("default", login));
		session.setAttribute("session_state", "sid-" + login);
		session.setAttribute("refresh_token", "refresh-" + login);
		return session;
	}

	/** The identity provider's iframe calls the page (with the portal's session when set). */
	Result frontChannel(MockHttpSession session, String iss, String sid) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", PortalSSOConnector.OPENID_CONNECT_FRONT_CHANNEL_LOGOUT_PATH);
		request.setSession(session);
		// A null cookie sends none; the last test clears it to check that case.
		if (cookie != null) {
			request.setCookies(cookie);
		}
		request.setParameter("iss", iss);
		request.setParameter("sid", sid);
		response = new MockHttpServletResponse();
		new OpenIdConnectFrontChannelLogoutController().doProcess(new BaseServletExecutionContext(request, response));
		// The controller leaves its Result in this request attribute. Null means it produced no
		// result.
		return (Result) request.getAttribute("controller.result");
	}

	/**
	 * Returns null once the session has left the registry.
	 */
	String registeredUser(MockHttpSession session) throws Exception {
		return PortalSessionServiceAccess.getUserIdBySessionId(session.getId());
	}

	@Test
	void matchingIssuerAndSidLogOutTheSessionOfTheCookie() throws Exception {
		MockHttpSession session = login("fcl-match");
		// No session is passed, so the controller must find the portal session through the cookie
		// alone.
		Result result = frontChannel(null, issuer, "sid-fcl-match");
		assertEquals("200 LoggedOut", result.getCode() + " " + result.getMessage());
		assertTrue(session.isInvalid());
		assertNull(registeredUser(session));
		// Only this site and the provider's origin may frame the page. The X- header repeats the
		// same policy, and the cache headers forbid any caching of the answer.
		assertEquals("frame-ancestors 'self' " + origin, response.getHeader("Content-Security-Policy"));
		assertEquals(response.getHeader("Content-Security-Policy"), response.getHeader("X-Content-Security-Policy"));
		assertEquals("private, no-cache, no-store, must-revalidate", response.getHeader("Cache-Control"));
		assertEquals("no-cache", response.getHeader("Pragma"));
	}

	@Test
	void otherSidRefreshesTheTokensOrLogsOutWhenTheProviderRefuses() throws Exception {
		MockHttpSession session = login("fcl-refresh");
		Object idToken = session.getAttribute("id_token");
		// A sid that differs from session_state makes the controller refresh the tokens, answering
		// 400 and keeping the session. The session ends up with an access token and a new JWT
		// id_token.
		assertEquals("400", frontChannel(session, issuer, "other-sid").getCode());
		assertFalse(session.isInvalid());
		assertNotNull(session.getAttribute("access_token"));
		assertInstanceOf(JWT.class, session.getAttribute("id_token"));
		assertNotSame(idToken, session.getAttribute("id_token"));

		// The enqueued callback makes the next token request fail with invalid_grant. The test
		// then expects 200 and a logged-out session.
		idp.enqueueCallback(new DefaultOAuth2TokenCallback() {
			public String subject(TokenRequest request) {
				throw new OAuth2Exception(OAuth2Error.INVALID_GRANT, "the user has logged out");
			}
		});
		assertEquals("200", frontChannel(session, issuer, "other-sid").getCode());
		assertTrue(session.isInvalid());
		assertNull(registeredUser(session));
	}

	@Test
	void failedRefreshLogsOutTheSessionOfTheCookieNotTheIframes() throws Exception {
		MockHttpSession session = login("fcl-iframe");
		MockHttpSession iframe = new MockHttpSession();
		// The iframe's own session holds none of the tokens. The test expects the session named by
		// the cookie to be logged out and the iframe's session left valid.
		assertEquals("200", frontChannel(iframe, issuer, "other-sid").getCode());
		assertTrue(session.isInvalid());
		assertFalse(iframe.isInvalid());
	}

	@Test
	void otherIssuerIsRefusedAndAMissingSettingFails() throws Exception {
		MockHttpSession session = login("fcl-refused");
		// An iss other than the configured issuer is refused with 401.
		assertEquals("401", frontChannel(session, "http://elsewhere/default", "sid-fcl-refused").getCode());
		for (String key : SETTINGS) {
			settings();
			System.clearProperty(key);
			// settings restores all four keys before one is cleared, so each pass misses exactly
			// one setting. The == test on key works because key is taken from the same array.
			assertEquals("500", frontChannel(session, issuer, "other-sid").getCode(), key);
			// the issuer unknown, only this site may frame the page
			assertEquals("frame-ancestors 'self'" + (key == SETTINGS[0] ? "" : " " + origin), response.getHeader("Content-Security-Policy"));
		}
		assertFalse(session.isInvalid());
		assertNotNull(registeredUser(session));
	}

	@Test
	void noSessionCookieOrNoIdTokenGivesNoResult() throws Exception {
		MockHttpSession session = login("fcl-none");
		// Without an id_token, and then also without the cookie, the controller gives no Result
		// and leaves the session valid.
		session.removeAttribute("id_token");
		assertNull(frontChannel(session, issuer, "sid-fcl-none"));
		cookie = null;
		assertNull(frontChannel(session, issuer, "sid-fcl-none"));
		assertFalse(session.isInvalid());
	}
}
