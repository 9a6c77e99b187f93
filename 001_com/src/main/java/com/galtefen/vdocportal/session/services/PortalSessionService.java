/*
 * Declares the Turbine service that keeps live HTTP sessions in memory, indexed both by session id
 * and by user id, with an optional protocol tag per session. Callers register sessions with
 * addSession, with or without a protocol. They then read totals, per-user counts and lists, and
 * idle times. Sessions are ended through destroySession, destroySessionByUserId or deleteSession.
 * Two methods pair a session with a cookie sent with SameSite=None, so the session can be found
 * again from that cookie alone.
 */
package com.galtefen.vdocportal.session.services;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

import org.apache.turbine.services.Service;
import org.apache.turbine.services.security.UserAccount;

public interface PortalSessionService extends Service {
	/**
	 * Name under which the implementation is registered; PortalSessionServiceAccess looks the
	 * service up by this string.
	 */
	public static final String SERVICE_NAME = "PortalSessionService";
	
	/** The key string name for the Temporary user session */
	public static final String TEMPORARYUSERSESSION = "TempUserSession";
	/**
	 * Keys inside each session's data map: SESSION_OBJECT holds the HttpSession and PROTOCOL holds
	 * the protocol string.
	 */
	public static final String SESSION_OBJECT = "sessionObject";
	public static final String PROTOCOL = "protocol";


    /**
     * adds session into memory
     */

    void addSession(UserAccount user, HttpSession session);


    /**
     * removes session from memory
     */

    void deleteSession(UserAccount user, String sessionId);


    int getSessionsNumber() throws Exception;


    int getSessionsNumberByUserId(Object userId) throws Exception;
    
    /**
     * In the implementation shown, a null protocol counts all of the user's sessions, while a
     * non-empty one counts only sessions stored with that exact protocol.
     */
    int getSessionsNumberByUserId(Object userId, String protocol) throws Exception;
    
    int getSessionsNumberByUser(User user) throws Exception;


    Iterator getSessionsList() throws Exception;


    Iterator getSessionsListByUserId(Object userId) throws Exception;


    Iterator getSessionsListByUser(User user) throws Exception;

	long getInactiveInterval(javax.servlet.http.HttpSession session) throws Exception;
	
	long getInactiveInterval(String sessionId) throws Exception;


	public void destroySession(javax.servlet.http.HttpSession id) throws Exception;


	public void destroySession(Object sessionId)  throws Exception;


	/**
	 * Ends at most one session: the user's "web" session that has been idle the longest.
	 */
	public void destroySessionByUserId(String userId)  throws Exception;


	public String getUserIdBySessionId(String sessionId)  throws Exception;

	public int getAuthenticatedUsersNumber ();


	public javax.servlet.http.HttpSession getMaxInactiveIntervalSessionByUserId(
			String userId) throws Exception;
			
	public void setProtocol(String sessionId, String protocol);
	
	public String getProtocol(String sessionId);
	
	public void addSession(UserAccount user, HttpSession session, String protocol);

	/**
	 * Creates a cookie for the session (named: 'NSSSC') with SameSite=None.
	 */
	public void createNoSameSiteSessionCookie(IExecutionContext ec, String path);
	
	/**
	 * Retrieves the session based on the 'NSSSC' value that exists in the client as a cookie.
	 */
	public HttpSession getNoSameSiteSessionCookie(IExecutionContext ec);
}
