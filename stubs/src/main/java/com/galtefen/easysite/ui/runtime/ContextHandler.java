// Stand-in for the site framework's context handler: the user context of the request being served.
package com.galtefen.easysite.ui.runtime;

import org.apache.turbine.services.security.UserAccount;

public class ContextHandler {

	private UserContext userContext = new UserContext();

	public UserContext getUserContext() {
		return userContext;
	}

	public static class UserContext {

		private UserAccount userAccount;

		public UserAccount getUserAccount() {
			return userAccount;
		}

		public void setUserAccount(UserAccount userAccount) {
			this.userAccount = userAccount;
		}
	}
}
