// Stand-in for the SDK's navigation context: the navigator a provider runs in and its plugin.
package com.galtefen.vdoc.sdk.interfaces.runtime;

import com.galtefen.easysite.plugins.Plugin;
import com.galtefen.vdp.ui.core.CoreNavigator;

public interface INavigateContext {

	CoreNavigator getNavigator();

	Plugin getPlugin();
}
