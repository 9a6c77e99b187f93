/*
 * Runs an expired-password form. readyState fills the login box from session or request data,
 * removes the login, redirect and referer session attributes, and installs a validate button bound
 * to validateListener. On click, the listener checks the login and old password, then requires the
 * new password and its confirmation to be non-empty and equal. It then saves the password and
 * turns the form into a confirmation view with a reconnection link; each failure instead sets an
 * error on a widget and blanks the three password fields. doLogin is a separate static helper that
 * logs a user in through the Turbine request and copies the resulting account into the handler,
 * session and authentication.
 */
package com.galtefen.easysite.components.sys.profile.providers;

import com.galtefen.easysite.ui.runtime.ContextHandler;
import com.galtefen.easysite.ui.servlets.EzsToken;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.providers.BaseFormProvider;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.core.CoreNavigator;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Controller;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlPassword;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.CtlTextBox;
import org.apache.commons.lang3.StringUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.turbine.services.security.UserAccount;
import org.apache.turbine.util.RunData;

public class ExpiredPasswordProvider extends BaseFormProvider {
	
	private static final long serialVersionUID = 1L;

	public static final String FIELD_LOGIN = "fldLogin";

	public static final String FIELD_OLD_PASSWORD = "fldOldPassword";

	public static final String FIELD_NEW_PASSWORD = "fldNewPassword";

	public static final String FIELD_PASSWORD_CONFIRM = "fldPasswordConfirm";

	public static final String MESSAGE = "Message";
	
	/**
	 * Both are read from the session attributes loginRedirect and refererUrl in readyState, just
	 * before those attributes are removed.
	 */
	private String redirectUrl = null;
	private String refererUrl = null;
	
	/**
	 * Clear password fields
	 */
	private void clearPasswordFields() {
		((CtlPassword) getDocument().getAbstractFieldByName(FIELD_OLD_PASSWORD).getDefaultWidget()).setLabel(null);
		((CtlPassword) getDocument().getAbstractFieldByName(FIELD_NEW_PASSWORD).getDefaultWidget()).setLabel(null);
		((CtlPassword) getDocument().getAbstractFieldByName(FIELD_PASSWORD_CONFIRM).getDefaultWidget()).setLabel(null);
	}

	/**
	 * Field values are read from the widget labels, and the checks run in a fixed order, so a
	 * wrong old password is reported before the new passwords are compared at all.
	 */
	private ActionListener validateListener = new ActionListener() {
		private static final long serialVersionUID = 1L;

		@Override
		public void onClick(ActionEvent event) {
			CtlTextBox loginWidget = (CtlTextBox) getDocument().getAbstractFieldByName(FIELD_LOGIN).getDefaultWidget();
			CtlPassword oldPasswordWidget = (CtlPassword) getDocument().getAbstractFieldByName(FIELD_OLD_PASSWORD)
			        .getDefaultWidget();
			CtlPassword newPasswordWidget = (CtlPassword) getDocument().getAbstractFieldByName(FIELD_NEW_PASSWORD)
			        .getDefaultWidget();
			CtlPassword passwordConfirmWidget = (CtlPassword) getDocument()
			        .getAbstractFieldByName(FIELD_PASSWORD_CONFIRM).getDefaultWidget();
			String login = loginWidget.getLabel();
			String oldPassword = oldPasswordWidget.getLabel();
			String newPassword = newPasswordWidget.getLabel();
			String passwordConfirm = passwordConfirmWidget.getLabel();
			// A null user means the login and old password did not verify; the error goes on the
			// old-password widget and nothing is saved.
			User user = JaasSecurityHandler.verifyUserPassword(login, oldPassword);
			if (user == null) {
				oldPasswordWidget.setErrorInfo(getStaticString("error.profile.wrongPassword"));
				clearPasswordFields();
				return;
			}

			// Both values must be non-empty and equal: "abc"/"abc" proceeds, while "abc"/"abd" and
			// ""/"" both fall to the differentPasswords branch, so an empty new password is
			// reported as a mismatch.
			if (StringUtils.isNotEmpty(newPassword) && StringUtils.isNotEmpty(passwordConfirm)
			        && newPassword.equals(passwordConfirm)) {
				try {
					
					// Any exception from setPassword, save or building the confirmation view below
					// lands in the catch and is shown on the new-password widget.
					user.setPassword(newPassword);
					user.save(null);
					
					String referer;
                    
					// Chooses the reconnection link target: with container type 2 and a site with
					// a non-empty name, it uses the site module's site URL, or the base site URL
					// plus the plugin site's URI when the execution context has no site; otherwise
					// it uses the request base URL.
					if ((getNavigator().getContainerType() == 2) && StringUtils.isNotEmpty(getPlugin().getSite().getName())) {
						if (EzsToken.getSiteModule().getExecutionContext().getSite() == null) {
							referer = EzsToken.getSiteModule().getExecutionContext().getBaseSiteUrl() + getPlugin().getSite().getURI();
						}
						else {
							referer = EzsToken.getSiteModule().getExecutionContext().getSiteUrl();
						}
					}
					else {
						referer = getNavigator().getExecutionContext().getRequest().getBaseUrl();
					}

					// On success the form becomes a confirmation view: the information text is
					// replaced, all four field entries are hidden, every button is removed, and a
					// MESSAGE entry holding a hyperlink to referer is added.
					abstractForm.getInformation().setText(
			                getDirectoryModule().getStaticString(
			                        "ezs.plugin.sys.system.password-expired.screen.information.after.unlock"));
					abstractForm.getEntryByName(FIELD_LOGIN).setHidden(true);
					abstractForm.getEntryByName(FIELD_OLD_PASSWORD).setHidden(true);
					abstractForm.getEntryByName(FIELD_NEW_PASSWORD).setHidden(true);
					abstractForm.getEntryByName(FIELD_PASSWORD_CONFIRM).setHidden(true);
					abstractForm.getButtonsContainer().clear();
					abstractForm
			                .getMainSection()
			                .addEntry(
					                MESSAGE,
					                new CtlText(""),
					                new CtlHyperLink(
					                        MESSAGE,
					                        new CtlText(
					                                getDirectoryModule()
					                                        .getStaticString(
					                                                "ezs.plugin.sys.system.password-expired.screen.reconnection.link.text")),
					                        referer));

				}
				catch (Exception e) {
					// The cause's message is preferred over the exception's own, then used as a
					// localization key; if the lookup yields an empty result, the raw string is
					// shown, so a message with no matching key still reaches the user unchanged.
					String stringArg = (e.getCause() != null) ? e.getCause().getMessage() : e.getMessage();
					if (StringUtils.isEmpty(stringArg)) {
						// no message: the account's general error
						stringArg = "account.error";
					}
					String alt;
					alt = LocalizationMap.getString(stringArg, getLanguage(), false);

					if (StringUtils.isEmpty(alt)) {
						alt = stringArg;
					}
					newPasswordWidget.setErrorInfo(alt);
					clearPasswordFields();
				}
			}
			else {
				// The same mismatch error is put on both the new-password and the confirmation
				// widget.
				newPasswordWidget.setErrorInfo(getStaticString("error.profile.differentPasswords"));
				passwordConfirmWidget.setErrorInfo(getStaticString("error.profile.differentPasswords"));
				clearPasswordFields();
			}
		}
	};

	/**
	 * Puts the credentials on the native request as Account_0username and Account_0password, then
	 * runs the Turbine login with the RunData stored under the rundata request attribute. Session
	 * persistence is switched on only around that login call. Afterwards the navigator is
	 * registered on the session, the account's user is stored as the session attribute
	 * com.galtefen.vdp.User and on the authentication, and the result is the account's hasLoggedIn
	 * flag.
	 */
	public static boolean doLogin(CoreNavigator navigator, ContextHandler handler, String login, String password) {
		HttpServletRequest request = (HttpServletRequest) navigator.getExecutionContext().getRequest()
		        .getNativeRequest();
		request.setAttribute("Account_0username", login);
		request.setAttribute("Account_0password", password);

		RunData data = (RunData) request.getAttribute("rundata");

		navigator.setSessionPersistent(true);
		UserAccount userAccount = JaasSecurityHandler.doTurbineLogin(data);
		handler.getUserContext().setUserAccount(userAccount);

		navigator.setSessionPersistent(false);
		Controller.setNavigator(navigator.getExecutionContext().getRequest().getSession(), navigator);
		navigator.getExecutionContext().getRequest().getSession().setAttribute("com.galtefen.vdp.User",
		        userAccount.getUser());
		navigator.getExecutionContext().getAuthentication().setUser(userAccount.getUser());

		return userAccount.hasLoggedIn();
	}

	/**
	 * Constructor
	 *
	 * @param context
	 *            navigation context
	 * @param abstractDocument
	 *            document to use
	 * @param form
	 *            form to use
	 */
	public ExpiredPasswordProvider(INavigateContext context, AbstractDocument abstractDocument, CtlAbstractForm form) {
		super(context, abstractDocument, form);
	}

	@Override
	public void readyState() {
		// All buttons are replaced: a validate button wired to validateListener, and a cancel
		// button that only steps back in browser history.
		getForm().setLabel(new CtlLocalizedText("common.passwordHasExpired"));
		getForm().setInformation(new CtlLocalizedText("common.helper.passwordHasExpired"));
		getForm().getButtonsContainer().clear();
		CtlButton changePasswordButton = getForm().createButton("change-password",
		        new CtlLocalizedText("common.validate"), true, validateListener);
		getForm().getButtonsContainer().add(changePasswordButton);
		CtlButton cancelButton = new CtlButton("validate", new CtlLocalizedText("common.cancel"));
		cancelButton.setUrl("javascript:history.back();");
		getForm().getButtonsContainer().add(cancelButton);

		// The login is taken from the session attribute userLoginAttempts first; when that is
		// null, the request parameter of the same name is used, read from the site module's
		// request for container type 2 and from the navigator's request otherwise.
		String userLogin = (String) this.getNavigator().getExecutionContext().getRequest().getSession()
		        .getAttribute("userLoginAttempts");
		if ((userLogin == null) && (getNavigator().getContainerType() == 2)) {
			userLogin = EzsToken.getSiteModule().getExecutionContext().getRequest()
			        .getParameter("userLoginAttempts");
            }
		else if (userLogin == null) {
			userLogin = this.getNavigator().getExecutionContext().getRequest()
			        .getParameter("userLoginAttempts");
            } 
		
		redirectUrl = (String) this.getNavigator().getExecutionContext().getRequest().getSession()
                .getAttribute("loginRedirect");
        refererUrl = (String) this.getNavigator().getExecutionContext().getRequest().getSession()
                .getAttribute("refererUrl");

		CtlTextBox loginWidget = (CtlTextBox) getDocument().getAbstractFieldByName(FIELD_LOGIN).getDefaultWidget();

		loginWidget.setLabel(userLogin);

		// The three session attributes are removed once read, so a later readyState finds none and
		// falls back to the request parameter for the login.
		this.getNavigator().getExecutionContext().getRequest().getSession()
		        .removeAttribute("userLoginAttempts");
        this.getNavigator().getExecutionContext().getRequest().getSession()
                .removeAttribute("loginRedirect");
        this.getNavigator().getExecutionContext().getRequest().getSession()
                .removeAttribute("refererUrl");

		// The base readyState runs only after the form and login box are configured.
		super.readyState();
	}
}
