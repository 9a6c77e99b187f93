/*
 * Builds, for the key "sessions", a list of beans describing each active HTTP session from the
 * portal session service, joining each session with its user from the directory manager. Sessions
 * whose user lookup returns null are skipped, as are anonymous users' sessions unless the setting
 * session.administration.display.anonymous is nonzero. Each bean carries a SHA-512 hash of the
 * session id and flags the session of the current request. Other keys yield an empty list, and the
 * init methods do nothing.
 */
package com.galtefen.vdocportal.session.connectors;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdocportal.components.common.connectors.AbstractConnector;
import com.galtefen.vdocportal.services.jdo.JdoServiceAccess;
import com.galtefen.vdocportal.session.connectors.bean.SessionsBean;
import com.galtefen.vdocportal.session.services.PortalSessionServiceAccess;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.java.lang.Bytes;
import org.apache.turbine.services.resources.TurbineResources;
import org.apache.turbine.util.RunData;

/**
 * Connector to manage user sessions
 */
public class SessionConnector extends AbstractConnector {
	
		
	/**
	 * Single session lookup is not supported; always returns null.
	 */
	public Object getObject(String key, String uid, ServletRequest request) throws Exception {
		return null;
	}
	
	
	/**
	 * Returns the list of the active sessions for the key "sessions", sorted and filtered.
	 */
	@SuppressWarnings({ "unchecked" })
	public Collection getObjects(String key, String sortBy, boolean ascending, int startPosition, int maxItemsPerPage, ArrayList filters, ServletRequest request) throws Exception {
		// Stays empty for any key other than "sessions".
		Collection objs = new ArrayList();
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		// The request must carry a RunData under the attribute "rundata"; without it, the
		// getLocale call below throws outside the try and the exception reaches the caller.
		RunData rundata = (RunData)httpRequest.getAttribute("rundata");
		JdoServiceAccess.getCurrentPersistenceManager(request);
		Locale locale = rundata.getLocale();
		boolean currentSession = false;
		try{
			// Defaults to 0, which hides anonymous users' sessions; any other value lists them.
			int displayAnonymous = TurbineResources.getInt("session.administration.display.anonymous",0);
			if(key.equalsIgnoreCase("sessions")) {
                Iterator iterator = PortalSessionServiceAccess.getSessionsList();
                while(iterator.hasNext()) {
					// Reset for each session so only the one matching the request's own session id
					// is flagged.
					currentSession = false;
					HttpSession session = (HttpSession)iterator.next();
					String sid = session.getId();
					String userId = PortalSessionServiceAccess.getUserIdBySessionId(sid);
                    User user = VDocManagers.getDirectoryManager().getUser(userId);
                    // a session whose user is gone (or that ended meanwhile) is not listed
                    if(user == null) continue;
                    if((displayAnonymous == 0)&&user.isAnonymous()) continue;
					if( session.getId().equals(httpRequest.getSession().getId())) {
						currentSession = true;
					}
                    long inactivity = PortalSessionServiceAccess.getInactiveInterval(sid);
                    // Same digest of the id bytes that the delete action recomputes to find and
                    // skip sessions.
                    String sessionIdHash = Bytes.toString(DigestUtils.getSha512Digest().digest(sid.getBytes()));
                    SessionsBean sh = new SessionsBean(sid, userId, user.getLogin(),user.getLastName(),user.getFirstName(),inactivity, new Date(session.getCreationTime()), currentSession, (String)session.getAttribute("RemoteAddr"), (String)session.getAttribute("Protocol"), sessionIdHash);
                    objs.add(sh);
				}
				// Sorting and filtering run only after every bean is built, so an exception in the
				// loop skips them.
				objs = sortTranslatedList(objs, sortBy, ascending, filters, "core", locale);
            }
		}
		catch (Exception e){
			// Logged rather than thrown, so the caller gets the beans gathered before the failure,
			// unsorted.
			log.error(e);
		}
		return objs;
	}
	
	
	/**
	 * @see com.galtefen.vdocportal.components.common.connectors.AbstractConnector#init()
	 */
	protected void init() {
	}
	
	
	/**
	 * @see com.galtefen.vdocportal.components.common.connectors.AbstractConnector#init(java.util.Hashtable)
	 */
	protected void init(Hashtable initparameters) {
	}

}
