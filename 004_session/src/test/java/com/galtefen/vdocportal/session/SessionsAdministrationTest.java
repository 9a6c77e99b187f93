/*
 * Tests the sessions administration on real logins. Each test instance creates an admin and bob
 * whose logins share a fresh prefix, and logs the admin in. It then reads sessions through
 * SessionConnector or removes them through SessionsActions, each time passing the admin's request
 * as the current one. Sessions made by other tests stay in the same JVM, so list() keeps only
 * beans whose login starts with the prefix. The anonymous display setting is a JVM-wide system
 * property, so it is cleared after every test.
 */
package com.galtefen.vdocportal.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdocportal.session.actions.SessionsActions;
import com.galtefen.vdocportal.session.connectors.SessionConnector;
import com.galtefen.vdocportal.session.connectors.bean.SessionsBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.turbine.util.RunData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class SessionsAdministrationTest {

	/**
	 * nanoTime gives each test instance its own prefix, and JUnit builds a new instance per test
	 * method by default, so the created logins don't clash with earlier ones.
	 */
	String prefix = "adm" + System.nanoTime();
	User admin = VDocManagers.getDirectoryManager().createUser(prefix + "a", "secret1", "Ann", "Admin");
	User bob = VDocManagers.getDirectoryManager().createUser(prefix + "b", "secret1", "Bob", "Brown");
	/**
	 * Initializers run in declaration order, so admin already exists when it logs in here.
	 */
	MockHttpServletRequest current = login(admin);

	/**
	 * A null user gets a session but no credentials, which the first test uses to create an
	 * anonymous session. The password is fixed to secret1, as the users above are created with it.
	 */
	static MockHttpServletRequest login(User user) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(new MockHttpSession());
		request.getSession().setMaxInactiveInterval(1800);
		if (user != null) {
			request.setParameter("Account_0username", user.getLogin());
			request.setParameter("Account_0password", "secret1");
		}
		// The RunData is not kept; the next line reads it back from the rundata request attribute.
		new RunData(request, new MockHttpServletResponse());
		JaasSecurityHandler.doTurbineLogin((RunData) request.getAttribute("rundata"));
		return request;
	}

	List<SessionsBean> list() throws Exception {
		// With sort key login and false, the test expects bob (prefix + b) ahead of the admin
		// (prefix + a), the reverse of login order.
		Collection all = new SessionConnector().getObjects("sessions", "login", false, 0, 0, new ArrayList(), current);
		List<SessionsBean> mine = new ArrayList<SessionsBean>();
		for (Object bean : all) {
			if (((SessionsBean) bean).getLogin().startsWith(prefix)) {
				mine.add((SessionsBean) bean);
			}
		}
		return mine;
	}

	@AfterEach
	void clearSetting() {
		System.clearProperty("session.administration.display.anonymous");
	}

	@Test
	void listsTheActiveSessionsSortedWithoutAnonymousOnes() throws Exception {
		MockHttpSession bobs = (MockHttpSession) login(bob).getSession();
		login(null);

		List<SessionsBean> beans = list();
		assertEquals(2, beans.size());
		assertEquals(bob.getLogin(), beans.get(0).getLogin());
		assertEquals(bobs.getId(), beans.get(0).getSessionId());
		// The delete action's selection keys are built from this SHA-512 hex digest of the session
		// id.
		assertEquals(DigestUtils.sha512Hex(bobs.getId()), beans.get(0).getSessionIdHash());
		assertEquals("web", beans.get(0).getProtocol());
		assertFalse(beans.get(0).getCurrentSession());
		assertTrue(beans.get(1).getCurrentSession());

		System.setProperty("session.administration.display.anonymous", "1");
		int anonymous = 0;
		// This counts over all beans rather than list(), because anonymous sessions carry the
		// login anonymous, which never starts with the prefix.
		for (Object bean : new SessionConnector().getObjects("sessions", null, true, 0, 0, new ArrayList(), current)) {
			anonymous += "anonymous".equals(((SessionsBean) bean).getLogin()) ? 1 : 0;
		}
		// There is at least the one made by login(null) above, and anonymous sessions of other
		// tests may add more, so the check is not exact.
		assertTrue(anonymous > 0);
	}

	@Test
	void deletesTheSelectedSessionsButTheCurrentOne() throws Exception {
		MockHttpSession bobs = (MockHttpSession) login(bob).getSession();
		// nothing selected, nothing deleted
		new SessionsActions().delete(new RunData(current, new MockHttpServletResponse()));
		assertFalse(bobs.isInvalid());
		// Each key is the user id, an underscore, and the SHA-512 hex of the session id. The
		// admin's own session is selected too, and the asserts below expect it to survive.
		current.setParameter("_selected", new String[] {
				bob.getId() + "_" + DigestUtils.sha512Hex(bobs.getId()),
				admin.getId() + "_" + DigestUtils.sha512Hex(current.getSession().getId()) });

		new SessionsActions().delete(new RunData(current, new MockHttpServletResponse()));

		assertTrue(bobs.isInvalid());
		assertFalse(((MockHttpSession) current.getSession()).isInvalid());
		assertEquals(1, list().size());
	}
}
