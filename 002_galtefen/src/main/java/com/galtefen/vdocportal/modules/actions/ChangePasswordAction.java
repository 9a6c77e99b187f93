/*
 * Turbine action for a password change form. doPerform takes userLogin from the parameters, or
 * from the request attribute when the parameter is empty, and publishes it as a request attribute.
 * doValid runs doPerform first, then checks in order that all four fields are filled, that the old
 * password verifies and that the confirmation matches; the first failure records one error key
 * through MessageManagerAccess and returns. Only a successful save redirects to the homepage
 * template, which doCancel also targets.
 */
package com.galtefen.vdocportal.modules.actions;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.directory.exceptions.InvalidPasswordException;
import com.galtefen.vdoc.directory.exceptions.PasswordInUserHistoryException;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdocportal.services.messages.MessageManagerAccess;
import com.galtefen.vdocportal.util.services.template.LocatorService;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.turbine.modules.ActionEvent;
import org.apache.turbine.services.resources.TurbineResources;
import org.apache.turbine.services.security.TurbineSecurity;
import org.apache.turbine.util.RunData;

/**
 * 
 * Action handling the password change form. Expected data: userLogin
 * 
 */
public class ChangePasswordAction extends ActionEvent {
	protected static Category log = Category.getInstance(ChangePasswordAction.class);

	/**
	 * exposes the user login as a request attribute
	 */
	public void doPerform(RunData data) {
		// grab the user login and look up the related account
		String login = data.getParameters().getString("userLogin");
		// fall back to the request attribute
		if (login == null || login.length() == 0) {
			login = (String) data.getRequest().getAttribute("userLogin");
		}
		// The looked-up account is not kept; only the login value is passed on.
		TurbineSecurity.getUserAccount(login);

		data.getRequest().setAttribute("userLogin", login);
	}

	public void doValid(RunData data) {
		doPerform(data);
		HttpServletRequest req = data.getRequest();
		// grab all needed data
		String login = data.getParameters().getString("userLogin", "");
		String oldPassword = data.getParameters().getString("oldPassword", "");
		String newPassword = data.getParameters().getString("newPassword", "");
		String confNewPassword = data.getParameters().getString("confirmPassword", "");
		// Overwrites the attribute doPerform set; with no userLogin parameter it becomes the empty
		// string, and the empty-field check below then stops the request.
		req.setAttribute("userLogin", login);
		// check nothing is empty
		if (login.length() == 0 || oldPassword.length() == 0 || newPassword.length() == 0 || confNewPassword.length() == 0) {
			// A single empty field is enough to produce the generic allFieldsRequired key; no
			// field-specific error is recorded.
			MessageManagerAccess.putError(data, "forms.rules.allFieldsRequired", null);
			return;
		}
		// check old password
		User user = JaasSecurityHandler.verifyUserPassword(login, oldPassword);
		if (user == null) {
			MessageManagerAccess.putError(data, "error.profile.wrongPassword", null);
			return;
		}
		// check new password
		if (!confNewPassword.equals(newPassword)) {
			MessageManagerAccess.putError(data, "error.profile.differentPasswords", null);
			return;
		}
		// ok. set the new password
		try {
			// The redirect follows a successful save, and the login is logged; an exception from
			// the redirect is handled by the same catch as a failed save.
			user.setPassword(newPassword);
			user.save(null);
			data.getResponse().sendRedirect(LocatorService.getDynamicURITemplate(data, TurbineResources.getString("template.homepage")));
			log.info("User identified by " + user.getLogin() + " has logged in !");
		}
		catch (Exception e) {
			// One level of cause is unwrapped. For example, an InvalidPasswordException with an
			// empty message yields error.security.invalidPassword, while one with a non-empty
			// message passes that message through as the error key; any other type yields
			// account.error.
			Throwable t;
			if (e.getCause() != null) {
				t = e.getCause();
			}
			else {
				t = e;
			}
			String errorMessage = null;
			if (t instanceof InvalidPasswordException) {
				String message = t.getMessage();
				if (message != null && message.length() > 0) {
					errorMessage = message;
				}
				else {
					errorMessage = "error.security.invalidPassword";
				}
			}
			else if (t instanceof PasswordInUserHistoryException) {
				String message = t.getMessage();
				if (message != null && message.length() > 0) {
					errorMessage = message;
				}
				else {
					errorMessage = "error.security.passwordInUserHistory";
				}
			}
			else {
				errorMessage = "account.error";
			}
			MessageManagerAccess.putError(data, errorMessage, null);
		}
	}

	public void doCancel(RunData data) throws Exception {
		// Redirects to the homepage template and then calls save on the RunData.
		data.getResponse().sendRedirect(LocatorService.getDynamicURITemplate(data, TurbineResources.getString("template.homepage")));
		data.save();
	}

}
