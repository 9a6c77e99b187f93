/*
 * Drives the form of ExpiredPasswordProvider, which lets a user change an expired password and
 * then log in. Two setups are covered: container type 1 with no plugin, and type 2 with a site
 * plugin. Each test gets a new user with password "secret1", a mock request wrapped in a
 * BaseServletExecutionContext, and a document loaded from a properties resource together with its
 * form. show builds a CoreNavigator and calls readyState. validate then fills the three password
 * widgets and clicks the first button. form.toString renders the form as text, which is what the
 * assertions compare.
 */
package com.galtefen.easysite.components.sys.profile.providers;

import static com.galtefen.easysite.components.sys.profile.providers.ExpiredPasswordProvider.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galtefen.easysite.plugins.Plugin;
import com.galtefen.easysite.sites.Site;
import com.galtefen.easysite.ui.runtime.ContextHandler;
import com.galtefen.easysite.ui.servlets.EzsToken;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdp.ui.core.CoreNavigator;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlTextBox;
import com.galtefen.vdp.ui.servlets.BaseServletExecutionContext;

import java.util.UUID;

import org.apache.turbine.util.RunData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class ExpiredPasswordProviderTest {

	/**
	 * A random UUID makes each login new, so earlier password changes never affect a later test.
	 */
	private User user = VDocManagers.getDirectoryManager().createUser("ep-" + UUID.randomUUID(), "secret1", "Ann", "Lee");
	private MockHttpServletRequest request = new MockHttpServletRequest();
	private BaseServletExecutionContext context = new BaseServletExecutionContext(request, new MockHttpServletResponse());
	private AbstractDocument document = new AbstractDocument("com/galtefen/easysite/components/sys/profile/providers/password-expired.properties");
	private CtlAbstractForm form = new CtlAbstractForm(document);

	/**
	 * readyState is where the provider reads the login and fills the form, so widgets are only
	 * checked after show.
	 */
	private CoreNavigator show(int containerType, Plugin plugin) {
		CoreNavigator navigator = new CoreNavigator(context, containerType, plugin);
		new ExpiredPasswordProvider(navigator, document, form).readyState();
		return navigator;
	}

	private CtlTextBox widget(String field) {
		// Every field used here is expected to have a CtlTextBox as its default widget; the cast
		// fails otherwise.
		return (CtlTextBox) document.getAbstractFieldByName(field).getDefaultWidget();
	}

	/**
	 * setLabel holds the typed value of a text box. The first button is Validate, as the rendered
	 * "[Validate] [Cancel ...]" shows.
	 */
	private void validate(String old, String pw, String confirm) {
		widget(FIELD_OLD_PASSWORD).setLabel(old);
		widget(FIELD_NEW_PASSWORD).setLabel(pw);
		widget(FIELD_PASSWORD_CONFIRM).setLabel(confirm);
		((CtlButton) form.getButtonsContainer().get(0)).click();
	}

	@Test
	void changesTheExpiredPasswordThenLogsIn() {
		// The login and the referer are taken from the session, and the test expects the provider
		// to remove both attributes once read.
		request.getSession().setAttribute("userLoginAttempts", user.getLogin());
		request.getSession().setAttribute("refererUrl", "/back");
		CoreNavigator navigator = show(1, null);
		assertEquals(user.getLogin(), widget(FIELD_LOGIN).getLabel());
		assertNull(request.getSession().getAttribute("userLoginAttempts"));
		assertNull(request.getSession().getAttribute("refererUrl"));
		// Passing form.toString as the message shows the whole render if the check fails.
		assertTrue(form.toString().startsWith("Password expired\nYour password has expired"), form.toString());

		validate("secret1", "secret2", "secret2");
		assertEquals("Password expired\nYour password has been changed.\n: Log in again <http://localhost:80/>\n", form.toString());
		// A null from verifyUserPassword means "secret1" no longer opens the account.
		assertNull(JaasSecurityHandler.verifyUserPassword(user.getLogin(), "secret1"));

		// doLogin is called after a RunData has been built over the same request and a new
		// response.
		new RunData(request, new MockHttpServletResponse());
		ContextHandler handler = new ContextHandler();
		// A successful login must be recorded in three places: the handler's account, the session
		// attribute and the context's authentication.
		assertTrue(ExpiredPasswordProvider.doLogin(navigator, handler, user.getLogin(), "secret2"));
		assertSame(user, handler.getUserContext().getUserAccount().getUser());
		assertSame(user, request.getSession().getAttribute("com.galtefen.vdp.User"));
		assertSame(user, context.getAuthentication().getUser());
	}

	@ParameterizedTest
	@CsvSource({ ",http://sites/intranet", "/home,http://sites/home" })
	void inASiteTakesTheLoginFromTheSiteAndLinksBackToIt(String currentSiteUri, String link) {
		MockHttpServletRequest siteRequest = new MockHttpServletRequest();
		// In a site the login comes from the site module's request parameter, not from the
		// context's request or session.
		siteRequest.addParameter("userLoginAttempts", user.getLogin());
		Site current = currentSiteUri == null ? null : new Site("home", currentSiteUri);
		EzsToken.setSiteModule(new EzsToken.SiteModule(new BaseServletExecutionContext.Request(siteRequest), current, "http://sites"));
		show(2, new Plugin(new Site("intranet", "/intranet")));
		assertEquals(user.getLogin(), widget(FIELD_LOGIN).getLabel());
		validate("secret1", "secret2", "secret2");
		assertTrue(form.toString().endsWith(": Log in again <" + link + ">\n"), form.toString());
	}

	@Test
	void showsErrorsOnTheWidgetsAndClearsThePasswords() {
		request.addParameter("userLoginAttempts", user.getLogin());
		show(1, null);
		assertEquals(user.getLogin(), widget(FIELD_LOGIN).getLabel());
		// A wrong old password puts its message on the old password widget and empties the new
		// password.
		validate("wrong", "secret2", "secret2");
		assertEquals("(The login or the old password is wrong.)", widget(FIELD_OLD_PASSWORD).toString());
		assertNull(widget(FIELD_NEW_PASSWORD).getLabel());
		// The test expects two empty new passwords to be reported as different.
		validate("secret1", "", "");
		assertEquals("(The two passwords are different.)", widget(FIELD_PASSWORD_CONFIRM).toString());
		// save errors: their message is a key of the strings file, thrown as it is or wrapped
		validate("secret1", "abc", "abc");
		// "abc" breaks the password rules, so the error goes on the new password widget.
		assertEquals("(The password does not follow the password rules.)", widget(FIELD_NEW_PASSWORD).toString());
		validate("secret1", "secret1", "secret1");
		assertEquals("(This password has already been used.)", widget(FIELD_NEW_PASSWORD).toString());
		// After a save error the old password is emptied too, and the form still shows its
		// buttons.
		assertNull(widget(FIELD_OLD_PASSWORD).getLabel());
		assertTrue(form.toString().contains("[Validate] [Cancel <javascript:history.back();>]"), form.toString());
		// None of the failed attempts changed the stored password.
		assertNotNull(JaasSecurityHandler.verifyUserPassword(user.getLogin(), "secret1"));
	}
}
