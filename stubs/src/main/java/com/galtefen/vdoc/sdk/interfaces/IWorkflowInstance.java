// Stand-in for the SDK's workflow instance.
package com.galtefen.vdoc.sdk.interfaces;

public interface IWorkflowInstance extends IResource {

	IWorkflow getWorkflow();
}
