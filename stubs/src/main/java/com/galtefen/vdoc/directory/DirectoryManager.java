// Stand-in for the platform's directory: users kept in memory, with one anonymous user.
package com.galtefen.vdoc.directory;

import com.galtefen.vdoc.directory.domain.User;
import com.triactive.jdo.store.OID;

import java.util.HashMap;
import java.util.Map;

public class DirectoryManager {

	private Map users = new HashMap();
	private long lastId = 0;
	private User anonymousUser = createUser("anonymous", null, "", "Anonymous", true);

	public User createUser(String login, String password, String firstName, String lastName) {
		return createUser(login, password, firstName, lastName, false);
	}

	private synchronized User createUser(String login, String password, String firstName, String lastName, boolean anonymous) {
		User user = new User(new OID(++lastId), login, firstName, lastName, anonymous, password);
		users.put(user.getId(), user);
		return user;
	}

	public User getAnonymousUser() {
		return anonymousUser;
	}

	public synchronized User getUserByJdoId(long id) {
		return (User) users.get(new OID(id));
	}

	public User getUser(String id) {
		try {
			return getUserByJdoId(Long.parseLong(id));
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	public synchronized User getUserByLogin(String login) {
		for (Object user : users.values()) {
			if (((User) user).getLogin().equalsIgnoreCase(login)) {
				return (User) user;
			}
		}
		return null;
	}
}
