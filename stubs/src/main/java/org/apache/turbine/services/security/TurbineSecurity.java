// Stand-in for the Turbine fork's security service: accounts over the directory users, permanent
// data kept by updateUser.
package org.apache.turbine.services.security;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;

import java.util.HashMap;
import java.util.Map;

public class TurbineSecurity {

	private static Map permanentData = new HashMap();

	public static synchronized UserAccount getUserAccount(User user) {
		Map data = (Map) permanentData.get(user.getId().toString());
		return new UserAccount(user, data == null ? new HashMap() : new HashMap(data));
	}

	public static UserAccount getUserAccount(String login) {
		User user = VDocManagers.getDirectoryManager().getUserByLogin(login);
		return user == null ? null : getUserAccount(user);
	}

	public static synchronized void updateUser(UserAccount account) {
		permanentData.put(account.getUser().getId().toString(), new HashMap(account.getPermanentData()));
	}
}
