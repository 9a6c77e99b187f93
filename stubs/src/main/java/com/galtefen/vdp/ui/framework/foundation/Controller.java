// Stand-in for the UI framework's controller: the navigator of each session.
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext.ISession;
import com.galtefen.vdp.ui.core.CoreNavigator;

public class Controller {

	public static final String NAVIGATOR = "com.galtefen.vdp.ui.navigator";

	public static void setNavigator(ISession session, CoreNavigator navigator) {
		session.setAttribute(NAVIGATOR, navigator);
	}
}
