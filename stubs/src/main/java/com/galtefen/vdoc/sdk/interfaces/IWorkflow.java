// Stand-in for the SDK's workflow: one process version; delay in ms.
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

public interface IWorkflow {

	long getId();

	String getName();

	Integer getVersionNumber();

	IWorkflowContainer getWorflowContainer();

	ICatalog getCatalog();

	Collection getManualTasks();

	long getDelay();

	// the process that holds the versions of a workflow
	interface IWorkflowContainer {

		String getLabel();

		ICatalog getCatalog();
	}
}
