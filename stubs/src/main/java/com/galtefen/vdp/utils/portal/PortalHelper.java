// Stand-in for the platform's portal helper: the Turbine RunData kept on the request.
package com.galtefen.vdp.utils.portal;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import org.apache.turbine.util.RunData;

public class PortalHelper {

	public static RunData getRunData(IExecutionContext ec) {
		return (RunData) ec.getRequest().getAttribute("rundata");
	}
}
