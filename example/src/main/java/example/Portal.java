/*
 * Runs each portal piece once in one JVM and prints what it sees, using Spring servlet mocks as
 * browsers with a Turbine RunData on each request. The steps share state and must keep their
 * order. Ann deletes bob's first session later on, and the cookie from ann's SSO reconnection is
 * sent with the front-channel logout. The expired-password step gives ann secret5, which her later
 * login uses. The static response field is replaced by each request() call. The last step imports
 * one invoice through the report bridge.
 */
package example;

import com.galtefen.easysite.components.sys.profile.providers.ExpiredPasswordProvider;
import com.galtefen.easysite.ui.runtime.ContextHandler;
import com.galtefen.report.beans.FValNum;
import com.galtefen.report.beans.PInstance;
import com.galtefen.report.beans.VDPProcess;
import com.galtefen.report.beans.VDPServer;
import com.galtefen.report.datamanager.DataManager;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.controllers.BaseController.Result;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.impl.PortalModuleWrapper;
import com.galtefen.vdoc.sdk.impl.ReportProcessWorkflowModule;
import com.galtefen.vdocportal.modules.actions.ChangePasswordAction;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdocportal.services.messages.tags.ControlMessageTag;
import com.galtefen.vdocportal.session.actions.SessionsActions;
import com.galtefen.vdocportal.session.connectors.SessionConnector;
import com.galtefen.vdocportal.session.connectors.bean.SessionsBean;
import com.galtefen.vdocportal.session.services.PortalSessionServiceAccess;
import com.galtefen.vdocportal.vdpimport.bridgemanager.NativeConnector;
import com.galtefen.vdp.resource.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.CoreNavigator;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.runtime.InternalExecutionContext;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlTextBox;
import com.galtefen.vdp.ui.servlets.BaseServletExecutionContext;
import com.galtefen.vdp.ui.servlets.PortalSSOConnector;
import com.vs.interop.openid.connect.controllers.OpenIdConnectFrontChannelLogoutController;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.Cookie;

import no.nav.security.mock.oauth2.MockOAuth2Server;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.turbine.util.RunData;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

/**
 * Plays the portal that hosts the pieces: it creates users, serves requests with servlet mocks,
 * starts an identity provider on loopback, fills the workflow store, and runs each piece once.
 */
public class Portal {

	/**
	 * It is set by request() and once by the logout step, so reading it after a later request()
	 * gives that request's response instead.
	 */
	static MockHttpServletResponse response;

	/** A request with its RunData; a null session is a new browser session of 30 minutes. */
	static MockHttpServletRequest request(MockHttpSession session, String login, String password) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		if (session == null) {
			session = new MockHttpSession();
			session.setMaxInactiveInterval(1800);
		}
		request.setSession(session);
		request.setContextPath("/portal");
		if (login != null) {
			request.setParameter("Account_0username", login);
			request.setParameter("Account_0password", password);
		}
		response = new MockHttpServletResponse();
		// The RunData is not kept; data() reads it back from the request's rundata attribute.
		new RunData(request, response);
		return request;
	}

	static RunData data(MockHttpServletRequest request) {
		return (RunData) request.getAttribute("rundata");
	}

	static MockHttpSession session(MockHttpServletRequest request) {
		return (MockHttpSession) request.getSession();
	}

	public static void main(String[] args) throws Exception {
		User ann = VDocManagers.getDirectoryManager().createUser("ann", "secret1", "Ann", "Lee");
		User bob = VDocManagers.getDirectoryManager().createUser("bob", "secret1", "Bob", "Brown");

		// session registry: bob logs in from two browsers, a visitor stays anonymous
		MockHttpSession bobFirst = session(request(null, "bob", "secret1"));
		JaasSecurityHandler.doTurbineLogin(data(request(bobFirst, "bob", "secret1")));
		JaasSecurityHandler.doTurbineLogin(data(request(null, "bob", "secret1")));
		JaasSecurityHandler.doTurbineLogin(data(request(null, null, null)));
		// == compares identity, so "his first" is printed only when the registry returns that very
		// session object.
		System.out.println("registry: " + PortalSessionServiceAccess.getSessionsNumber() + " sessions, bob has "
				+ PortalSessionServiceAccess.getSessionsNumberByUserId(bob.getId().toString(), "web") + " web sessions, the longest inactive is "
				+ (PortalSessionServiceAccess.getMaxInactiveIntervalSessionByUserId(bob.getId().toString()) == bobFirst ? "his first" : "another"));

		// SSO connector: ann logs in, then again (a reconnection)
		PortalSSOConnector sso = new PortalSSOConnector();
		MockHttpSession annSession = session(request(null, "ann", "secret1"));
		// Arguments are evaluated left to right, so response here belongs to the request just
		// built.
		InternalExecutionContext ec = new InternalExecutionContext(request(annSession, "ann", "secret1"), response, null);
		System.out.println("SSO: " + sso.getUser(ec).getFullName() + " logged in, skin " + sso.getSkin(ec) + ", locale " + sso.getFormatService(ec).getLocale());
		// A second getUser on the same session is the reconnection, and the cookie is read from
		// this call's response.
		sso.getUser(new InternalExecutionContext(request(annSession, "ann", "secret1"), response, null));
		Cookie nsssc = response.getCookie("NSSSC");
		System.out.println("   reconnection sets cookie " + nsssc.getName() + " on " + nsssc.getPath());

		// front-channel logout called by the identity provider for ann's session
		MockOAuth2Server idp = new MockOAuth2Server();
		// Port 0 lets the system pick a free port, and the provider listens on loopback only.
		idp.start(InetAddress.getLoopbackAddress(), 0);
		// The OpenID Connect client settings are JVM system properties pointing at the mock
		// provider's default issuer and token endpoint.
		System.setProperty("openid.connect.issuer.uri", idp.issuerUrl("default").toString());
		System.setProperty("openid.connect.token.endpoint.uri", idp.tokenEndpointUrl("default").toString());
		System.setProperty("openid.connect.client.id", "portal");
		System.setProperty("openid.connect.client.secret", "portal-secret");
		// The token and the session_state sid-ann tie ann's session to the logout request, whose
		// sid parameter carries the same value.
		annSession.setAttribute("id_token", idp.issueToken("default", "ann"));
		annSession.setAttribute("session_state", "sid-ann");
		MockHttpServletRequest iframe = new MockHttpServletRequest("GET", PortalSSOConnector.OPENID_CONNECT_FRONT_CHANNEL_LOGOUT_PATH);
		// The iframe request carries the NSSSC cookie set by the reconnection.
		iframe.setCookies(nsssc);
		iframe.setParameter("iss", idp.issuerUrl("default").toString());
		iframe.setParameter("sid", "sid-ann");
		// A fresh response means the printed header comes from the logout controller alone.
		response = new MockHttpServletResponse();
		new OpenIdConnectFrontChannelLogoutController().doProcess(new BaseServletExecutionContext(iframe, response));
		// The controller leaves its result in the request attribute controller.result.
		Result result = (Result) iframe.getAttribute("controller.result");
		System.out.println("front-channel logout: " + result.getCode() + " " + result.getMessage() + ", ann's session ended: " + annSession.isInvalid()
				+ ", " + response.getHeader("Content-Security-Policy"));
		idp.shutdown();

		// portal module wrapper
		PortalModuleWrapper module = new PortalModuleWrapper();
		System.out.println("module: verifyPassword(bob) gives " + module.verifyPassword("bob", "secret1").getLogin());
		try {
			// The cast makes overload resolution use the static type Object. A
			// PortalModuleException with a cause is expected, and nothing is printed if none is
			// thrown.
			module.getMailingList((Object) "no key");
		}
		catch (PortalModuleException e) {
			System.out.println("   getMailingList(\"no key\") fails with " + e.getClass().getSimpleName() + " caused by " + e.getCause().getClass().getSimpleName());
		}

		// expired password screen for ann
		MockHttpServletRequest expired = request(null, null, null);
		expired.getSession().setAttribute("userLoginAttempts", "ann");
		CoreNavigator navigator = new CoreNavigator(new BaseServletExecutionContext(expired, response), 1, null);
		AbstractDocument document = new AbstractDocument("com/galtefen/easysite/components/sys/profile/providers/password-expired.properties");
		CtlAbstractForm form = new CtlAbstractForm(document);
		// The fields are looked up only after readyState. The labels set next carry the old, new
		// and confirmation passwords, and button 0 submits them.
		new ExpiredPasswordProvider(navigator, document, form).readyState();
		((CtlTextBox) document.getAbstractFieldByName(ExpiredPasswordProvider.FIELD_OLD_PASSWORD).getDefaultWidget()).setLabel("secret1");
		((CtlTextBox) document.getAbstractFieldByName(ExpiredPasswordProvider.FIELD_NEW_PASSWORD).getDefaultWidget()).setLabel("secret5");
		((CtlTextBox) document.getAbstractFieldByName(ExpiredPasswordProvider.FIELD_PASSWORD_CONFIRM).getDefaultWidget()).setLabel("secret5");
		((CtlButton) form.getButtonsContainer().get(0)).click();
		System.out.println("expired password: " + form.toString().trim().replace("\n", " | "));
		// Checks that ann can log in with secret5, which the administrator step below also relies
		// on.
		System.out.println("   doLogin with the new password: " + ExpiredPasswordProvider.doLogin(navigator, new ContextHandler(), "ann", "secret5"));

		// change password action for bob, its error shown by the message tag
		MockHttpServletRequest change = request(null, null, null);
		change.setParameter("userLogin", "bob");
		change.setParameter("oldPassword", "secret1");
		change.setParameter("newPassword", "secret2");
		change.setParameter("confirmPassword", "secret2");
		// Bob moves from secret1 to secret2, and the print reads the redirect from this request's
		// response.
		new ChangePasswordAction().doValid(data(change));
		System.out.println("change password: redirected to " + response.getRedirectedUrl() + ", new password accepted: " + (JaasSecurityHandler.verifyUserPassword("bob", "secret2") != null));
		change = request(null, null, null);
		change.setParameter("userLogin", "bob");
		change.setParameter("oldPassword", "secret2");
		// A second change uses a password and a confirmation that differ, to produce an error for
		// the message tag.
		change.setParameter("newPassword", "<short>");
		change.setParameter("confirmPassword", "<other>");
		new ChangePasswordAction().doValid(data(change));
		// The page context reads from the failed change request and writes into its response, and
		// only the first line of that output is printed.
		MockPageContext page = new MockPageContext(null, change, response);
		ControlMessageTag tag = new ControlMessageTag();
		tag.setPageContext(page);
		tag.setLevel("error");
		tag.doStartTag();
		System.out.println("message tag: " + response.getContentAsString().split("\n")[0]);

		// ann, as administrator, deletes bob's first session and her own (which stays)
		MockHttpServletRequest admin = request(null, "ann", "secret5");
		MockHttpSession adminSession = session(admin);
		sso.getUser(new InternalExecutionContext(admin, response, null));
		// Keys are the user id, an underscore, and the SHA-512 hex of the session id. They select
		// bob's first session and ann's current one.
		admin.setParameter("_selected", new String[] { bob.getId() + "_" + DigestUtils.sha512Hex(bobFirst.getId()), ann.getId() + "_" + DigestUtils.sha512Hex(adminSession.getId()) });
		new SessionsActions().delete(data(admin));
		// Ann's current session is selected too, yet the printout expects it to stay open.
		System.out.println("delete: bob's first session ended: " + bobFirst.isInvalid() + ", ann's current one ended: " + adminSession.isInvalid());

		// sessions administration list
		System.out.print("sessions:");
		// Lists every session still in the registry from the steps above, with true as the sort
		// flag, flagging the one matching the admin request as current.
		for (Object bean : new SessionConnector().getObjects("sessions", "login", true, 0, 0, new ArrayList(), admin)) {
			System.out.print(" " + ((SessionsBean) bean).getLogin() + (((SessionsBean) bean).getCurrentSession() ? " (current)" : ""));
		}
		System.out.println();

		// report bridge: an invoice of a storage catalog imported into the data manager
		Catalog archive = new Catalog("Archive", "en", 3);
		ResourceDefinition invoices = new ResourceDefinition(20, "Invoice", "Invoices", archive);
		invoices.addProperty(new Property("amount", "Amount", 2));
		ReportProcessWorkflowModule.addCatalog(archive);
		ReportProcessWorkflowModule.addResourceDefinition(invoices);
		Resource invoice = new Resource(30, "INV-30", invoices, ann, new Date());
		invoice.setValue("amount", "250.50");
		ReportProcessWorkflowModule.addDocument(invoice);
		Properties settings = new Properties();
		settings.load(NativeConnector.class.getResourceAsStream("/bridgemanager.properties"));
		NativeConnector connector = new NativeConnector();
		connector.initConnector(new ArrayList(), settings);
		VDPServer server = new VDPServer();
		server.setSvrName("portal");
		// The invoice definition is the only one this program adds to the workflow store, so the
		// first process is the invoice process.
		VDPProcess process = (VDPProcess) connector.getProcesses(server).iterator().next();
		DataManager dm = new DataManager();
		dm.beginEditMode();
		Collection fields = connector.getDefinition(process);
		// This overload takes no dates or page bounds, and the amount 250.50, given as a string,
		// is read back as a number.
		Iterator documents = connector.getDocuments(dm, process, new ArrayList(), fields).iterator();
		PInstance invoiceDocument = (PInstance) documents.next();
		// The count runs from the epoch up to now, which covers the invoice created just above.
		System.out.println("report bridge: process " + process.getProLabel() + ", " + connector.getDocumentsCount(process, new Date(0), new Date()) + " document, "
				+ invoiceDocument.getInsRef() + " amount " + ((FValNum) dm.getFval(invoiceDocument, "amount")).getFvlNum());
		connector.endConnector();
	}
}
