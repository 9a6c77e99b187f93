// Stand-in for the platform's ProtocolURIHelper: protocol URIs of stored resources.
package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

public class ProtocolURIHelper {

	// null for a value that is not a stored resource
	public static String getResourceUri(Object value) {
		if (!(value instanceof Resource))
			return null;
		String kind = (value instanceof WorkflowInstance) ? "workflowinstance" : "resource";
		return "portal://" + kind + "/" + ((Resource) value).getId();
	}
}
