package com.galtefen.vdocportal.session.actions;

import com.galtefen.vdocportal.services.navigation.FormAction;
import com.galtefen.vdocportal.session.services.PortalSessionServiceAccess;

import java.util.Iterator;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.java.lang.Bytes;
import org.apache.turbine.util.RunData;

/**
 * Action class to manage the user sessions
 */
public class SessionsActions extends FormAction {
	
	/**
	 * @see com.galtefen.vdocportal.services.navigation.FormAction#getObjectToFillCurrentForm(org.apache.turbine.util.RunData)
	 */
	protected Object getObjectToFillCurrentForm(RunData data) throws Exception {
		return null;
	}
	
	
	/**
	 * This method is used to delete all selected sessions, except the current one.
	 * Each selected item has the form "userId_sessionIdHash".
	 * @param data
	 * @throws Exception
	 */
	public void delete(RunData data) throws Exception {
		// getStrings returns null when no row was ticked, so the loop below never runs on an empty
		// selection.
		String[] selectedItems = data.getParameters().getStrings("_selected");
		if (selectedItems == null) {
			// nothing selected
			return;
		}
        for(int i = 0; i < selectedItems.length; i++) {
        	String selectedItem = selectedItems[i];
        	// Each item must contain "_", or reading ids[1] throws. Only the first two parts are
        	// used.
        	String[] ids = selectedItem.split("_");
        	String selectedUserId = ids[0];
        	String selectedSessionIdHash = ids[1];
        	String currentSessionId = data.getSession().getId();
            // This must hash the same way as SessionConnector and deleteSession: SHA-512 of the
            // default-charset bytes, passed through Bytes.toString. Otherwise the hashes never
            // match and nothing is skipped or deleted.
            String currentSessionIdHash = Bytes.toString(DigestUtils.getSha512Digest().digest(currentSessionId.getBytes()));
            if(!selectedSessionIdHash.equals(currentSessionIdHash))
            	deleteSession(selectedUserId,selectedSessionIdHash);
        }
	}
	
	
	/**
	 * This method is used to destroy the session of the given user whose id hash matches the given hash
	 * @param selectedUserId
	 * @param selectedSessionIdHash
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void deleteSession(String selectedUserId, String selectedSessionIdHash)	throws Exception {
		// Only the sessions of the selected user are searched, so a hash alone cannot reach
		// another user's session.
		Iterator sessionsIds = PortalSessionServiceAccess.getSessionsListByUserId(selectedUserId);
        while(sessionsIds.hasNext()) {
        	String sessionId = (String)sessionsIds.next();
        	String sessionIdHash = Bytes.toString(DigestUtils.getSha512Digest().digest(sessionId.getBytes()));
            if(selectedSessionIdHash.equals(sessionIdHash)) {
                PortalSessionServiceAccess.destroySession(sessionId);
                // At most one session is destroyed per selected item.
                break;
            }
        }
	}

}
