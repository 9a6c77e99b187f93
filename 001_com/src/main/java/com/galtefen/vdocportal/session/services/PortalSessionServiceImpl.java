/*
 * Tracks HTTP sessions in three static maps. sessionsMap maps a session id to a small map holding
 * the HttpSession and its protocol. usersSessionsMap maps a user id string to that user's session
 * ids, and sessionsUsersMap maps each session id back to its user. addSession fills all three maps
 * and counts non-anonymous users; deleteSession undoes both, and getSessionsList invalidates and
 * unregisters sessions that are past their timeout as it walks them. The count and list reads
 * assume the maps exist, which init, addSession or deleteSession ensure.
 */
package com.galtefen.vdocportal.session.services;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdocportal.services.PortalBaseService;
import com.galtefen.vdocportal.services.jdo.JdoServiceAccess;
import org.apache.commons.lang3.StringUtils;
import com.triactive.jdo.store.OID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.apache.turbine.services.InitializationException;
import org.apache.turbine.services.security.TurbineSecurity;
import org.apache.turbine.services.security.UserAccount;

public class PortalSessionServiceImpl extends PortalBaseService implements
        PortalSessionService {
    /** the log */
    protected static final Category log = Category
            .getInstance(PortalSessionServiceImpl.class);
    
    /**
     * Cookie written by createNoSameSiteSessionCookie and read back by getNoSameSiteSessionCookie.
     */
    public static final String NO_SAME_SITE_SESSION_COOKIE_NAME = "NSSSC"; // No Same Site Session Cookie
    
    /**
     * Keys are session ids; each value is a HashMap with SESSION_OBJECT and PROTOCOL entries, and
     * its size is the total returned by getSessionsNumber.
     */
    protected static Map sessionsMap = null;
    /**
     * Keys are user id strings; each value is a List of session ids in the order they were added.
     */
    protected static Map usersSessionsMap = null;
    protected static Map sessionsUsersMap = null;
    /**
     * Goes up for each non-anonymous addSession and down for each non-anonymous deleteSession, so
     * two sessions of one user count as two.
     */
    protected static int authenticatedUsersNumber = 0;
	    
    /**
     * The session is stored first, so sessionsMap is sure to exist and setProtocol extends the
     * same data map.
     */
    public void addSession(UserAccount user, HttpSession session, String protocol) {
	addSession (user, session);
	setProtocol (session.getId(), protocol);
    }

    public synchronized void addSession(UserAccount user, HttpSession session) {
    	// Any map still missing is created here, so the steps below never meet null even when init
    	// has not run.
    	if (sessionsMap == null) {
    		sessionsMap = new HashMap();
      }
		  if (sessionsUsersMap == null) {
		 		sessionsUsersMap = new HashMap();
		  }
		  if (usersSessionsMap == null) {
		 		usersSessionsMap = new HashMap();
		 	}
	
		 	// Keeps a protocol already stored for this id and replaces only the session object.
		 	setSessionObject (session.getId(), session);
		 	
		  // Users are keyed by the string form of their id; the ByUser readers build the same
		  // string, so their lookups match.
		  String sid = user.getUser().getId().toString ();
		  List list = (List) usersSessionsMap.get(sid);
		  if (list == null) {
		 		list = new ArrayList();
		  }
		  // Ids are appended with no duplicate check, so adding the same session twice lists it
		  // twice and raises the counts twice.
		  list.add (session.getId());
		  usersSessionsMap.put(sid, list);
		  sessionsUsersMap.put (session.getId(), sid);
		  
		  if (!user.isAnonymous()) {
		 		this.authenticatedUsersNumber ++;
	    }
    }


    public synchronized void deleteSession(UserAccount user, String sessionId) {
    	if (sessionsMap == null) {
    		sessionsMap = new HashMap();
      }
		  if (usersSessionsMap == null) {
		 		usersSessionsMap = new HashMap();
		 	}
		  if (sessionsUsersMap == null) {
		 		sessionsUsersMap = new HashMap();
		  }

		  // The user id must be the one used when adding; otherwise the session leaves the other
		  // two maps but stays in a user's list.
		  String sid = user.getUser().getId().toString ();
    	sessionsUsersMap.remove(sessionId);
    	sessionsMap.remove(sessionId);
    	List list = (List) usersSessionsMap.get(sid);
    	if (list != null) {
    		// Removes only the first occurrence of the id, and the user's list is kept even when
    		// it becomes empty.
    		list.remove(sessionId);
    		usersSessionsMap.put( sid, list);
    	}
		  if (!user.isAnonymous()) {
		 		this.authenticatedUsersNumber --;
	    }
    }

    /**
     * Prepares <code>PortalSessionService</code> to start working.
     * @param config Configuration information.
     * @throws InitializationException On configuration problem.
     */
    public void init(ServletConfig config) throws InitializationException {
        // Replaces the maps with synchronized wrappers, which drops any sessions stored before
        // init.
        super.init(config);  // Initialize the BaseService
		usersSessionsMap =  Collections.synchronizedMap (new HashMap ());
		sessionsMap = Collections.synchronizedMap( new HashMap ());
		sessionsUsersMap = Collections.synchronizedMap( new HashMap ());
    }


    public void destroySession(HttpSession session) throws Exception {
    	if (session == null) {
    		throw new Exception("the session doesn't exist");
      }
      // Only the container session is invalidated; this method itself leaves all three maps
      // unchanged.
      session.invalidate();
    }


    public void destroySession(Object id) throws Exception {
    	// An unknown id yields a null session, which makes the next call throw.
    	HttpSession session = getSessionObject((String)id);
    	
    	destroySession(session);
    }


    public Iterator getSessionsList() throws Exception {
    	// expired sessions are invalidated and removed from the maps on the way
        Set set = sessionsMap.keySet();
   		List keys = new ArrayList();
   		String id;
   		// Keys are copied under the map's lock and the loop below works on the copy, so removing
   		// entries during the loop does not disturb the key set.
   		synchronized (sessionsMap) {
   			Iterator iterator = set.iterator();
   			while (iterator.hasNext()) {
   				id = (String) iterator.next();
   				keys.add(id);
   			}
   		}
   		List list = new ArrayList();
		Iterator ite = keys.iterator();
	    while (ite.hasNext()) {
          HttpSession session;
          id = (String) ite.next();
          Map map = (Map) sessionsMap.get(id);
          if (map == null) {
        	  // removed since the keys were read
        	  continue;
          }
          session = (HttpSession) map.get(SESSION_OBJECT);
	      long lastAccessTimeMilliseconds = session.getLastAccessedTime ();
		  // Example: a 1800-second timeout gives 1,800,000 ms, so a session last accessed
		  // 1,900,000 ms ago is expired and removed.
		  int maxInactiveIntervalMilliSeconds = session.getMaxInactiveInterval() * 1000;
	      if (System.currentTimeMillis() - maxInactiveIntervalMilliSeconds > lastAccessTimeMilliseconds) {
	    	  try {
	            // A session the container has already invalidated throws IllegalStateException;
	            // that is ignored so the entry is still removed from the maps.
	            session.invalidate();
	    	  }
	    	  catch (IllegalStateException ise){
	    		  //can be happened
	    	  }
	    	  removeSession(session);
	    	  continue;
	      }
	      
	      // The result holds HttpSession objects, while getSessionsListByUserId yields session id
	      // strings.
	      list.add (session);
	    }

		return list.iterator();
    }

	/**
	 * Removes the session from the maps of its user.
	 */
	private void removeSession(HttpSession session) {
		try{
			// The user comes from the reverse map; if no account can be resolved, deleteSession is
			// skipped and the entry stays in all three maps.
			String userStrId = getUserIdBySessionId(session.getId());
			UserAccount userAccount = getUserAccountByUserId(userStrId);          
          	if (userAccount != null) {          		
          		deleteSession(userAccount, session.getId());
          	}
		}
		catch(Exception e){
			// Failures are logged rather than thrown, so one bad entry does not abort
			// getSessionsList.
			log.warn("Unable to delete session from map", e);
		}
	}

	/**
	 * Looks up the user account for a stored user id, or null if none is found.
	 */
	private UserAccount getUserAccountByUserId(String userStrId) {
		UserAccount userAccount = null;
		if (StringUtils.isNotEmpty(userStrId)){
			// The stored id string is turned back into a JDO object id to fetch the directory
			// user; a null at any step gives a null account.
			OID oid = (OID) JdoServiceAccess.toOID(userStrId);
			if (oid != null){
				long userIntId = oid.longValue();
				User user = VDocManagers.getDirectoryManager().getUserByJdoId(userIntId);
				
				if (user != null){
					userAccount = TurbineSecurity.getUserAccount(user);
				}
			}
		}
		return userAccount;
	}


    public Iterator getSessionsListByUser(User user) throws Exception {

        return getSessionsListByUserId(user.getId().toString());
    }


    public Iterator getSessionsListByUserId(Object id) throws Exception {
    	try {
	    	// Iterates the stored list itself, yielding session ids; an unknown user gives an
	    	// empty iterator, and any exception is logged and null is returned.
	    	List list = (List) usersSessionsMap.get(id);
	    	if (list == null) {
	    		list = new ArrayList();
	    	}
	    	return list.iterator();
    	}
    	catch (Exception e) {
    		log.error(e);
    	}
        return null;
    }


    public int getSessionsNumber() throws Exception {
        return sessionsMap.size();
    }


    public int getSessionsNumberByUser(User user) throws Exception {
        return getSessionsNumberByUserId(user.getId().toString());
    }


    public int getSessionsNumberByUserId(Object id) throws Exception {
    	return this.getSessionsNumberByUserId (id, null);
    }


    /**
     * Example: ids s1 tagged "web" and s2 tagged "api" give 1 for protocol "web" and 2 for a null
     * protocol.
     */
    public int getSessionsNumberByUserId(Object id, String protocol) throws Exception {
	int count = 0;
    	// The id must match the string key used by addSession; an id of any other form finds
    	// nothing and the count is 0.
    	List list = (List) usersSessionsMap.get(id);
    	if (list == null) {
    		list = new ArrayList();
      }
      else
      {
        if ((protocol == null) || (protocol.length() == 0)) {
        	count = list.size();
        }
      }

      if (protocol != null)
      {
          Iterator ite = list.iterator();
   	      while (ite.hasNext()) {
    	      String sessionId = (String) ite.next();
    	      String sprotocol = getProtocol (sessionId);
    	      if (protocol.equals (sprotocol))
    	      {
    	    	  count ++;
    	      }
    	  }
      }

      return count;
    }


    public String getUserIdBySessionId(String sessionId) throws Exception {

    	// Returns null for a session id that was never added or has since been deleted.
    	return (String) sessionsUsersMap.get(sessionId);
    }


	public void destroySessionByUserId(String userId) throws Exception {
		HttpSession currentSession = null;
		currentSession = getMaxInactiveIntervalSessionByUserId(userId);
	
		if (currentSession != null) {
			this.destroySession (currentSession);
		}
	}


	public HttpSession getMaxInactiveIntervalSessionByUserId(String userId) throws Exception {
		// min starts at 0, so a session wins only with a positive idle time; on equal times the
		// first one in the list is kept.
		long min = 0;
		HttpSession currentSession = null;
    	List sessions = (List) usersSessionsMap.get(userId);
    	if (sessions == null) {
    		return null;
    	}
    	// keeps the "web" session that has been inactive the longest
    	for (Iterator i = sessions.iterator(); i.hasNext(); ) {
    		String sid = (String) i.next();
    		HttpSession session = this.getSessionObject(sid);
    		String protocol = getProtocol (sid);
    		// Sessions with any other protocol, or with none, are skipped; if the user has no
    		// "web" session, the method returns null.
    		if ("web".equals (protocol)) {
	    		// Example: idle times of 5000 ms and 12000 ms select the second session.
	    		long value = this.getInactiveInterval(session);
	    		if (min < value) {
	    			currentSession = session;
	    			min = value;
	    		}
    		}
    	}
		return currentSession;
	}


	public long getInactiveInterval(HttpSession session) throws Exception {
		Date date = new Date();
		// Milliseconds since the session was last accessed, measured against the current clock.
		long value = date.getTime() - session.getLastAccessedTime ();
		return value;
	}
	
	public long getInactiveInterval(String sessionId) throws Exception {
		// An unknown id gives null here, so the dereference below throws NullPointerException.
		HttpSession session = getSessionObject(sessionId);
		Date date = new Date();
		long value = date.getTime() - session.getLastAccessedTime ();
		return value;
	}

	
	public int getAuthenticatedUsersNumber () {
		return this.authenticatedUsersNumber;	
	}	

	protected HttpSession getSessionObject(String sessionId) {
		HttpSession session = null;	
		// Returns null when the maps do not exist yet or the id is not stored.
		if (sessionsMap != null) {
			HashMap data = (HashMap) sessionsMap.get(sessionId);
			if (data != null) {
				session = (HttpSession) data.get(SESSION_OBJECT);
			}
		}
		return session;
	}
	
	
	public String getProtocol(String sessionId) {
		String protocol = null;
		if (sessionsMap != null) {
		  HashMap data = (HashMap) sessionsMap.get(sessionId);
		  if (data != null) {
			protocol = (String) data.get(PROTOCOL);
		  }
		}
		return protocol;
	}
	
	protected void setSessionObject(String sessionId, HttpSession session) {
		// Merges into the existing data map so a protocol set earlier survives; does nothing
		// before the maps exist.
		if (sessionsMap != null) {
			HashMap data = (HashMap) sessionsMap.get(sessionId);
			if (data == null) {
				data = new HashMap();
			}
			data.put (SESSION_OBJECT, session);
			sessionsMap.put (sessionId, data);
		}
	}
	
	
	public void setProtocol(String sessionId, String protocol) {
		// Does nothing if sessionsMap is still null; otherwise it creates the data map if needed,
		// so a protocol can be set before the session object is stored.
		if (sessionsMap != null) {
			HashMap data = (HashMap) sessionsMap.get(sessionId);
			if (data == null) {
				data = new HashMap();
			}
			data.put (PROTOCOL, protocol);
			sessionsMap.put (sessionId, data);
		}
	}	

	/**
	 * Creates a cookie for the session (named: 'NSSSC') with SameSite=None.
	 */
	public void createNoSameSiteSessionCookie(IExecutionContext ec, String path) {
		StringBuffer sb = new StringBuffer();
		sb.append(NO_SAME_SITE_SESSION_COOKIE_NAME);
		sb.append("=");
		// The value is the id of the request's session, which getNoSameSiteSessionCookie maps back
		// through sessionsMap; that only works if this session was also added with addSession.
		sb.append(ec.getRequest().getSession().getId());
		sb.append(" ; SameSite=None; HttpOnly; secure; path=");
		sb.append(path);
		ec.getResponse().addHeader("Set-Cookie", sb.toString());
	}
	
	/**
	 * Retrieves the session based on the 'NSSSC' value that exists in the client as a cookie.
	 */
	public HttpSession getNoSameSiteSessionCookie(IExecutionContext ec) {
		// A cookie value that is not a stored session id makes the result null.
		String nsssValue = ec.getRequest().getCookieValue(NO_SAME_SITE_SESSION_COOKIE_NAME);
		return getSessionObject(nsssValue);
	}
}
