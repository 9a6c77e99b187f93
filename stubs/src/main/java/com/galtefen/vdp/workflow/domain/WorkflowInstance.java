// Stand-in for the workflow store's WorkflowInstance: a resource run by a workflow.
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.resource.domain.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class WorkflowInstance extends Resource implements IWorkflowInstance {

	private Workflow workflow;
	private Collection taskInstances = new ArrayList();

	public WorkflowInstance(long id, String name, Workflow workflow, User createdBy, Date createdDate) {
		super(id, name, null, createdBy, createdDate);
		this.workflow = workflow;
	}

	public IWorkflow getWorkflow() {
		return workflow;
	}

	public ICatalog getCatalog() {
		return workflow.getCatalog();
	}

	public Collection getTaskInstances() {
		return taskInstances;
	}

	public void addTaskInstance(ITaskInstance taskInstance) {
		taskInstances.add(taskInstance);
	}
}
