/*
 * Exercises the portal's session registry through PortalSessionServiceAccess. Each test creates a
 * fresh directory user and logs it in one or more times through the Turbine login, each time on
 * its own mock session. It then checks session counts, lists, protocol tags, inactivity ordering
 * and removal. The helpers user, login and list are shared by all three tests. The registry is the
 * only state that outlives a test, so the unique login from user keeps one test's sessions out of
 * another's counts.
 */
package com.galtefen.vdocportal.session.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdocportal.security.JaasSecurityHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.turbine.util.RunData;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class PortalSessionServiceTest {

	/**
	 * System.nanoTime is appended so that each call asks for a new login, whatever earlier runs
	 * left in the directory. The fixed password is the one login sends.
	 */
	static User user(String login) {
		return VDocManagers.getDirectoryManager().createUser(login + System.nanoTime(), "secret1", "Jane", login);
	}

	/**
	 * Builds a request that owns a fresh mock session and carries the login form parameters, then
	 * runs doTurbineLogin on it. The tests expect each call to register one more session for the
	 * user, in call order.
	 */
	static HttpSession login(User user) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(new MockHttpSession());
		// A 1800-second timeout keeps these sessions alive for the whole test. Only the expiry
		// test lowers it on its own session.
		request.getSession().setMaxInactiveInterval(1800);
		request.setParameter("Account_0username", user.getLogin());
		request.setParameter("Account_0password", "secret1");
		JaasSecurityHandler.doTurbineLogin(new RunData(request, new MockHttpServletResponse()));
		return request.getSession();
	}

	/**
	 * Drains a raw Iterator into a list in iteration order, so results can be compared with
	 * List.of or searched with contains.
	 */
	static List list(Iterator iterator) {
		List list = new ArrayList();
		while (iterator.hasNext()) {
			list.add(iterator.next());
		}
		return list;
	}

	@Test
	void keepsTheSessionsOfEachUser() throws Exception {
		User user = user("registry");
		String userId = user.getId().toString();
		HttpSession first = login(user);
		HttpSession second = login(user);

		assertEquals(2, PortalSessionServiceAccess.getSessionsNumberByUser(user));
		// The ids come back in login order, first before second.
		assertEquals(List.of(first.getId(), second.getId()), list(PortalSessionServiceAccess.getSessionsListByUser(user)));
		assertEquals(userId, PortalSessionServiceAccess.getUserIdBySessionId(first.getId()));
		// getSessionsList yields session objects rather than ids, so contains compares the
		// HttpSession itself.
		assertTrue(list(PortalSessionServiceAccess.getSessionsList()).contains(second));

		PortalSessionServiceAccess.setProtocol(second.getId(), "webdav");
		// Once second is tagged "webdav", counting with "web" leaves only first.
		assertEquals(1, PortalSessionServiceAccess.getSessionsNumberByUserId(userId, "web"));
		assertEquals("webdav", PortalSessionServiceAccess.getProtocol(second.getId()));

		first.invalidate();
		assertEquals(List.of(second.getId()), list(PortalSessionServiceAccess.getSessionsListByUserId(userId)));
	}

	@Test
	void destroysTheLongestInactiveWebSessionOfAUser() throws Exception {
		User user = user("inactive");
		String userId = user.getId().toString();
		MockHttpSession oldest = (MockHttpSession) login(user);
		MockHttpSession webdav = (MockHttpSession) login(user);
		PortalSessionServiceAccess.setProtocol(webdav.getId(), "webdav");
		// The 20 ms sleep makes oldest and webdav older than recent, and the access call 5 ms
		// later refreshes recent's last access time. Oldest therefore has the larger inactive
		// interval. getInactiveInterval is called once with an id and once with a session object.
		Thread.sleep(20);
		MockHttpSession recent = (MockHttpSession) login(user);
		Thread.sleep(5);
		recent.access();

		assertTrue(PortalSessionServiceAccess.getInactiveInterval(oldest.getId()) > PortalSessionServiceAccess.getInactiveInterval(recent));
		assertSame(oldest, PortalSessionServiceAccess.getMaxInactiveIntervalSessionByUserId(userId));
		PortalSessionServiceAccess.destroySessionByUserId(userId);
		assertTrue(oldest.isInvalid());
		// Two remain, recent and webdav: counting without a protocol includes the webdav session.
		assertEquals(2, PortalSessionServiceAccess.getSessionsNumberByUserId(userId));

		// The cast makes the compiler choose the Object overload of destroySession.
		PortalSessionServiceAccess.destroySession((Object) recent.getId());
		assertTrue(recent.isInvalid());
		assertFalse(webdav.isInvalid());
		// Only the webdav session is left, and the expected null shows that webdav sessions are
		// not candidates for this lookup.
		assertNull(PortalSessionServiceAccess.getMaxInactiveIntervalSessionByUserId(userId));
	}

	@Test
	void anExpiredSessionLeavesTheList() throws Exception {
		User user = user("expired");
		MockHttpSession session = (MockHttpSession) login(user);
		// A one-second timeout with an 1100 ms sleep puts the session 100 ms past expiry. The test
		// expects listing to drop it, invalidate it and leave a count of 0.
		session.setMaxInactiveInterval(1);
		Thread.sleep(1100);

		assertFalse(list(PortalSessionServiceAccess.getSessionsList()).contains(session));
		assertTrue(session.isInvalid());
		assertEquals(0, PortalSessionServiceAccess.getSessionsNumberByUser(user));
	}
}
