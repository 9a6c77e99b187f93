/*
 * Drives the wrapper against the real implementation. One test walks a login through create,
 * replace and kill on a request made current for the thread, then checks passwords and
 * authentication keys. One checks that what the in-memory services create comes back from their
 * getters and protocol URIs. One checks that failures reach the caller as PortalModuleException
 * carrying the original exception as cause. The in-memory store is static and shared across tests,
 * so each test uses names of its own, since creating an existing key fails.
 */
package com.galtefen.vdoc.sdk.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IMailingList;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.ISsoDomain;
import com.galtefen.vdoc.sdk.interfaces.ISsoDomainParameter;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdocportal.session.services.PortalSessionServiceAccess;
import com.galtefen.vdp.ui.servlets.BaseServletExecutionContext;

import java.net.ServerSocket;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.turbine.services.security.UserAccount;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class PortalModuleWrapperTest {

	PortalModuleWrapper module = new PortalModuleWrapper();
	/**
	 * Answers null to every name; the services only require the context to be non-null.
	 */
	IContext context = name -> null;
	IOrganization organization = new IOrganization() {};

	/**
	 * Public with a no-argument constructor so executeTask can build it; the static field lets the
	 * test see what the instance received.
	 */
	public static class Task implements Consumer<Map<String, String>> {
		static Map<String, String> received;

		public void accept(Map<String, String> parameters) {
			received = parameters;
		}
	}

	MockHttpServletRequest serve() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The test relies on building the execution context to make this request the one being
		// served on this thread, which the session methods and verifyToken read.
		new BaseServletExecutionContext(request, new MockHttpServletResponse());
		return request;
	}

	User userOf(MockHttpSession session) throws Exception {
		// The session must also be in the session registry, where login adds it.
		assertNotNull(PortalSessionServiceAccess.getUserIdBySessionId(session.getId()));
		return ((UserAccount) session.getAttribute("portalUserAccount")).getUser();
	}

	@Test
	void sessionsAndAuthenticationActOnTheRequestBeingServed() throws Exception {
		User first = VDocManagers.getDirectoryManager().createUser("pmw-first", "secret1", "A", "B");
		User second = VDocManagers.getDirectoryManager().createUser("pmw-second", "secret2", "C", "D");
		MockHttpServletRequest request = serve();
		module.createNewSession("pmw-first");
		MockHttpSession session = (MockHttpSession) request.getSession(false);
		assertSame(first, userOf(session));
		module.replaceCurrentSession("pmw-second");
		// Replacing invalidates the first session; unbinding its listener takes it out of the
		// registry, which the next line checks.
		assertTrue(session.isInvalid());
		assertNull(PortalSessionServiceAccess.getUserIdBySessionId(session.getId()));
		MockHttpSession replaced = (MockHttpSession) request.getSession(false);
		assertSame(second, userOf(replaced));
		module.killCurrentSession();
		assertTrue(replaced.isInvalid());
		assertNull(PortalSessionServiceAccess.getUserIdBySessionId(replaced.getId()));

		assertTrue(module.verifyAuthentication("pmw-first", "secret1") && !module.verifyAuthentication("pmw-first", "secret2"));
		assertSame(second, module.verifyPassword("pmw-second", "secret2"));

		String key = module.generateAuthenticationKey(first, new Date(System.currentTimeMillis() + 60000), "127.0.0.1");
		module.addAuthenticationKey("pmw-expired", first, new Date(System.currentTimeMillis() - 1000), null);
		module.addAuthenticationKey("pmw-anywhere", second, null, null);
		assertSame(first, module.verifyToken(key));
		assertNull(module.verifyToken("pmw-expired"));
		// Makes a new request current whose address differs, so the address-bound key is refused
		// while the unbound one still works.
		serve().setRemoteAddr("10.0.0.9");
		assertNull(module.verifyToken(key));
		assertSame(second, module.verifyToken("pmw-anywhere"));
	}

	@Test
	void platformServicesGiveBackWhatWasMade() throws Exception {
		IMailingList list = module.createMailingList(context, organization, "pmw-list", "List", 1);
		assertSame(list, module.getMailingList(context, "pmw-list", 1));
		assertSame(list, module.getMailingList((IStorageKey) list));
		// Same name, other type: the key looked up is pmw-list/2, which was never created.
		assertNull(module.getMailingList(context, "pmw-list", 2));
		ISsoDomain domain = module.createSsoDomain(context, organization, "pmw-domain", "Domain", "http://sso", "/login", "POST");
		ISsoDomainParameter parameter = module.createParameter(context, "user", true, domain);
		assertSame(parameter, module.getParameter(context, "user", domain));
		assertEquals(List.of(domain), module.getSsoDomains(context, organization));
		// Both the id form and the name form of the URI must lead back to the parameter.
		for (boolean useNames : new boolean[] { false, true }) {
			assertSame(parameter, module.getElementByProtocolURI(module.getProtocolURI((IProtocolSupport) parameter, useNames)));
		}
		// Type pmwsql.jdbc falls under category pmwsql because the look-up matches the prefix
		// pmwsql followed by a dot.
		assertEquals(List.of(module.createConnectionDefinition(context, organization, "pmw-db", "DB", "pmwsql.jdbc")), module.getConnectionDefinitionsByCategoryName(context, "pmwsql"));
		Map<String, String> parameters = Map.of("day", "1");
		assertNotNull(module.executeTask(Task.class, parameters));
		assertSame(parameters, Task.received);
	}

	@Test
	void failuresOfTheBaseComeAsPortalModuleExceptionsWithTheirCause() throws Exception {
		IMailingList list = module.createMailingList(context, organization, "pmw-other", "List", 1);
		// A null context fails the implementation's null check, so the expected cause is that
		// NullPointerException.
		assertCause(NullPointerException.class, () -> module.getMailingList(null, "pmw-other", 1));
		assertCause(NullPointerException.class, () -> module.killSession(null));
		// A String is not an Element, so the cast in typed fails.
		assertCause(ClassCastException.class, () -> module.getMailingList((Object) "pmw-other"));
		// A mailing list passed as a domain is an Element of the wrong kind, so typed raises
		// ClassCastException.
		assertCause(ClassCastException.class, () -> module.createParameter(context, "user", true, (ISsoDomain) list));
		// Object has a no-argument constructor but is no Consumer, so the cast fails after
		// construction.
		assertCause(ClassCastException.class, () -> module.executeTask(Object.class, Map.of()));
		assertCause(IllegalArgumentException.class, () -> module.setTransactionTimeout(-1));
		// Here the cause is the implementation's own PortalModuleException for an unknown login.
		assertCause(PortalModuleException.class, () -> module.createNewSession("pmw-nobody"));

		int closedPort;
		// Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
		// the SMTP connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Properties mail = new Properties();
		mail.put("mail.smtp.host", "127.0.0.1");
		mail.put("mail.smtp.port", String.valueOf(closedPort));
		MimeMessage message = new MimeMessage(Session.getInstance(mail));
		message.setFrom("portal@localhost");
		message.setRecipients(Message.RecipientType.TO, "user@localhost");
		message.setText("Hello");
		// The MessagingException sits two causes down: the implementation's PortalModuleException
		// wraps it, and the exception thrown to the test has that one as its cause.
		assertInstanceOf(MessagingException.class, assertThrows(PortalModuleException.class, () -> module.send(message)).getCause().getCause());
	}

	/**
	 * Passes only when the call throws PortalModuleException whose direct cause is of the given
	 * type.
	 */
	static void assertCause(Class<?> type, Executable call) {
		assertInstanceOf(type, assertThrows(PortalModuleException.class, call).getCause());
	}
}
