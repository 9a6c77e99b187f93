/*
 * Tests the Turbine events of ChangePasswordAction. doValid reads the four form parameters from a
 * POST and changes the password. On success it redirects to the home template; on failure it
 * records one error message through MessageManagerAccess and keeps the old password. doPerform and
 * doCancel are checked on a bare request. Each test gets a new user, and the response field is
 * shared by every post of a test.
 */
package com.galtefen.vdocportal.modules.actions;

import static org.junit.jupiter.api.Assertions.*;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdocportal.services.messages.MessageManagerAccess;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.turbine.util.RunData;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class ChangePasswordActionTest {

	/**
	 * A random UUID keeps each test's user, and so its password history, separate.
	 */
	private String login = VDocManagers.getDirectoryManager().createUser("cp-" + UUID.randomUUID(), "secret1", "Ann", "Lee").getLogin();
	private MockHttpServletResponse response = new MockHttpServletResponse();

	/**
	 * The context and servlet paths are set so the success redirect becomes
	 * "/portal/servlet/template/Index.vm".
	 */
	private RunData post(String old, String pw, String confirm) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/portal/servlet");
		request.setContextPath("/portal");
		request.setServletPath("/servlet");
		request.addParameter("userLogin", login);
		request.addParameter("oldPassword", old);
		request.addParameter("newPassword", pw);
		request.addParameter("confirmPassword", confirm);
		RunData data = new RunData(request, response);
		new ChangePasswordAction().doValid(data);
		return data;
	}

	/**
	 * getErrors gives a HashSet of messages, which equals compares with a Set.of of the expected
	 * text.
	 */
	private HashSet errors(String old, String pw, String confirm) throws Exception {
		return MessageManagerAccess.getErrors(post(old, pw, confirm));
	}

	@Test
	void changesThePasswordThenGoesHome() throws Exception {
		RunData data = post("secret1", "secret2", "secret2");
		// The login is copied into a request attribute.
		assertEquals(login, data.getRequest().getAttribute("userLogin"));
		assertTrue(MessageManagerAccess.getErrors(data).isEmpty());
		assertEquals("/portal/servlet/template/Index.vm", response.getRedirectedUrl());
		assertNotNull(JaasSecurityHandler.verifyUserPassword(login, "secret2"));
		assertNull(JaasSecurityHandler.verifyUserPassword(login, "secret1"));
	}

	@Test
	void reportsEachFailureAndKeepsThePassword() throws Exception {
		// An empty new password is reported as a missing field, even though it also differs from
		// the confirmation.
		assertEquals(Set.of("All the fields are required."), errors("secret1", "", "secret2"));
		assertEquals(Set.of("The login or the old password is wrong."), errors("wrong", "secret2", "secret2"));
		assertEquals(Set.of("The two passwords are different."), errors("secret1", "secret2", "secret3"));
		// too short: thrown as it is
		assertEquals(Set.of("The password does not follow the password rules."), errors("secret1", "abc", "abc"));
		// reused: comes wrapped
		assertEquals(Set.of("This password has already been used."), errors("secret1", "secret1", "secret1"));
		// The shared response shows that none of the five failing posts redirected.
		assertNull(response.getRedirectedUrl());
		assertNotNull(JaasSecurityHandler.verifyUserPassword(login, "secret1"));
	}

	@Test
	void performTakesTheLoginFromTheRequestAndCancelGoesHome() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// This request has no context or servlet path, so cancelling redirects to
		// "/template/Index.vm" alone.
		request.setAttribute("userLogin", "bob");
		RunData data = new RunData(request, response);
		ChangePasswordAction action = new ChangePasswordAction();
		action.doPerform(data);
		assertEquals("bob", request.getAttribute("userLogin"));
		action.doCancel(data);
		assertEquals("/template/Index.vm", response.getRedirectedUrl());
	}
}
