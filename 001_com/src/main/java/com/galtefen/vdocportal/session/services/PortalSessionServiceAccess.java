/*
 * Static facade that passes each call on to the PortalSessionService registered with Turbine, so
 * callers need no service reference of their own. Every method fetches the service again through
 * getService and hands over its arguments unchanged. Results and exceptions come back exactly as
 * the service produces them.
 */
package com.galtefen.vdocportal.session.services;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

import org.apache.turbine.services.TurbineServices;
import org.apache.turbine.services.security.UserAccount;

public class PortalSessionServiceAccess {
    /**
     * Gets the instance of the PortalSessionService from the TurbineService.
     */
    protected static PortalSessionService getService() {
        // The lookup uses SERVICE_NAME; the cast throws ClassCastException if the service
        // registered under that name does not implement PortalSessionService.
        return(PortalSessionService)TurbineServices.getInstance().
                getService(PortalSessionService.SERVICE_NAME);
    }

    public static void addSession(UserAccount user, HttpSession session) {
        getService().addSession(user, session);
    }

    public static void deleteSession(UserAccount user, String sessionId) {
        getService().deleteSession(user, sessionId);
    }


    public static int getSessionsNumber() throws Exception {
        return getService().getSessionsNumber();
    }


    public static int getSessionsNumberByUserId(Object userId) throws Exception {
        return getService().getSessionsNumberByUserId(userId);
    }
    
    public static int getSessionsNumberByUserId(Object userId, String protocol) throws Exception {
        return getService().getSessionsNumberByUserId(userId, protocol);
    }


    public static int getSessionsNumberByUser(User user) throws Exception {
        return getService().getSessionsNumberByUser(user);
    }


    public static Iterator getSessionsList() throws Exception {
        return getService().getSessionsList();
    }


    public static Iterator getSessionsListByUserId(Object userId) throws Exception {
        return getService().getSessionsListByUserId(userId);
    }


    public static Iterator getSessionsListByUser(User user) throws Exception {
        return getService().getSessionsListByUser(user);
    }


	public static long getInactiveInterval(HttpSession session) throws Exception {
		return getService().getInactiveInterval(session);
	}
	
	public static long getInactiveInterval(String id) throws Exception {
		return getService().getInactiveInterval(id);
	}


	public static void destroySession(javax.servlet.http.HttpSession id) throws Exception {
		getService().destroySession(id);
	}


	/**
	 * The implementation casts the id to String; an id that was never stored resolves to no
	 * session, and the call then throws an Exception.
	 */
	public static void destroySession(Object sessionId)  throws Exception{
		getService().destroySession(sessionId);
	}
	
	
	/**
	 * Takes the user id in the same string form that addSession stores; an unknown user leads to
	 * no action.
	 */
	public static void destroySessionByUserId(String id)  throws Exception{
		getService().destroySessionByUserId(id);
	}


	public static String getUserIdBySessionId(String id) throws Exception {
		return getService().getUserIdBySessionId(id);
	}

	/**
	 * This forwarder is an instance method rather than static, so callers need an object of this
	 * class to reach it.
	 */
	public int getAuthenticatedUsersNumber () {
		return getService().getAuthenticatedUsersNumber();
	}


	public static javax.servlet.http.HttpSession getMaxInactiveIntervalSessionByUserId(
			String userId) throws Exception {
		return getService().getMaxInactiveIntervalSessionByUserId(userId);
	}
	
	/**
	 * Protocol counts and the longest-idle lookup read this tag, so it has to be set with the
	 * exact string those callers compare against, such as "web".
	 */
	public static void setProtocol(String sessionId, String protocol) {
		getService().setProtocol (sessionId, protocol);
	}	
	
	public static String getProtocol(String sessionId) {
		return getService().getProtocol (sessionId);
	}

	/**
	 * Stores the session first and only then tags it, so the protocol goes into the session's
	 * existing data map.
	 */
	public static void addSession(UserAccount user, HttpSession session, String protocol) {
		getService().addSession(user, session, protocol);
	}
	
	public static void createNoSameSiteSessionCookie(IExecutionContext ec, String path) {
		getService().createNoSameSiteSessionCookie(ec, path);
	}
	
	/**
	 * Returns null when the cookie value does not match any stored session id.
	 */
	public static HttpSession getNoSameSiteSessionCookie(IExecutionContext ec) {
		return getService().getNoSameSiteSessionCookie(ec);
	}

}
