/*
 * Holds the values of one listed session: ids, login and names, inactivity, creation date, a
 * current-session flag, remote address, protocol and a hash of the session id. All fields are set
 * once by the constructor and read back through getters. There are no setters, so a row cannot
 * change after it is built.
 */
package com.galtefen.vdocportal.session.connectors.bean;

import java.sql.Date;

/**
 * One line of the sessions administration list.
 */
public class SessionsBean {

	private String sessionId;
	private String userId;
	private String login;
	private String lastName;
	private String firstName;
	private long inactivity;
	/**
	 * This is java.sql.Date, not java.util.Date, so callers must pass and expect the SQL type.
	 */
	private Date creationDate;
	private boolean currentSession;
	private String remoteAddr;
	private String protocol;
	private String sessionIdHash;

	/**
	 * Eleven positional arguments, most of them Strings, so swapping two (for example lastName and
	 * firstName) still compiles. Callers must keep this exact order.
	 */
	public SessionsBean(String sessionId, String userId, String login, String lastName, String firstName, long inactivity, Date creationDate, boolean currentSession, String remoteAddr, String protocol, String sessionIdHash) {
		this.sessionId = sessionId;
		this.userId = userId;
		this.login = login;
		this.lastName = lastName;
		this.firstName = firstName;
		this.inactivity = inactivity;
		this.creationDate = creationDate;
		this.currentSession = currentSession;
		this.remoteAddr = remoteAddr;
		this.protocol = protocol;
		this.sessionIdHash = sessionIdHash;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public String getLogin() {
		return login;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public long getInactivity() {
		return inactivity;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * Named with "get" rather than "is"; JavaBeans rules still read it as the boolean property
	 * currentSession.
	 */
	public boolean getCurrentSession() {
		return currentSession;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getSessionIdHash() {
		return sessionIdHash;
	}
}
