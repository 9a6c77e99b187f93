// Stand-in for the UI framework's navigator: the screens of one user in one container (type 2 is
// a site of the site framework), over the execution context of the request, for one plugin.
package com.galtefen.vdp.ui.core;

import com.galtefen.easysite.plugins.Plugin;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;

public class CoreNavigator implements INavigateContext {

	private IExecutionContext executionContext;
	private int containerType;
	private Plugin plugin;
	// kept while a login replaces the session's user
	private boolean sessionPersistent;

	public CoreNavigator(IExecutionContext executionContext, int containerType, Plugin plugin) {
		this.executionContext = executionContext;
		this.containerType = containerType;
		this.plugin = plugin;
	}

	public CoreNavigator getNavigator() {
		return this;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public int getContainerType() {
		return containerType;
	}

	public IExecutionContext getExecutionContext() {
		return executionContext;
	}

	public void setSessionPersistent(boolean sessionPersistent) {
		this.sessionPersistent = sessionPersistent;
	}
}
