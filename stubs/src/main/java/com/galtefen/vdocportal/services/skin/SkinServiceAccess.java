// Stand-in for the portal's skin service: the user's skin, else the default one from the settings.
package com.galtefen.vdocportal.services.skin;

import org.apache.turbine.services.resources.TurbineResources;
import org.apache.turbine.services.security.UserAccount;

public class SkinServiceAccess {

	public static String getUserSkinName(UserAccount account) {
		String skin = (String) account.getPermanentData("skin");
		return skin != null ? skin : TurbineResources.getString("skin.default");
	}
}
