// Stand-in for the platform's directory user. save() enforces the password rules: a minimum length
// and no reuse of an earlier password (that failure comes wrapped, as the store reports it).
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.directory.exceptions.InvalidPasswordException;
import com.galtefen.vdoc.directory.exceptions.PasswordInUserHistoryException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.triactive.jdo.store.OID;

import java.util.ArrayList;
import java.util.List;

public class User implements IUser {

	public static final int PASSWORD_MINIMUM_LENGTH = 6;

	private OID id;
	private String login;
	private String firstName;
	private String lastName;
	private boolean anonymous;
	private String password;
	private String newPassword;
	private List history = new ArrayList();

	public User(OID id, String login, String firstName, String lastName, boolean anonymous, String password) {
		this.id = id;
		this.login = login;
		this.firstName = firstName;
		this.lastName = lastName;
		this.anonymous = anonymous;
		this.password = password;
	}

	public OID getId() {
		return id;
	}

	public String getLogin() {
		return login;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFullName() {
		return (firstName + " " + lastName).trim();
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public synchronized boolean checkPassword(String value) {
		return password != null && password.equals(value);
	}

	public synchronized void setPassword(String password) {
		this.newPassword = password;
	}

	public synchronized void save(IContext context) throws Exception {
		if (newPassword == null) {
			return;
		}
		if (newPassword.length() < PASSWORD_MINIMUM_LENGTH) {
			newPassword = null;
			throw new InvalidPasswordException("error.security.invalidPassword");
		}
		if (newPassword.equals(password) || history.contains(newPassword)) {
			newPassword = null;
			throw new Exception("user not saved", new PasswordInUserHistoryException("error.security.passwordInUserHistory"));
		}
		history.add(password);
		password = newPassword;
		newPassword = null;
	}
}
