// Stand-in for the workflow store's workflow: a process version and its tasks.
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Workflow implements IWorkflow {

	private long id;
	private String name;
	private Integer versionNumber;
	private String processLabel;
	private ICatalog catalog;
	private long delay;
	private Collection tasks = new ArrayList();

	public Workflow(long id, String name, Integer versionNumber, String processLabel, ICatalog catalog, long delay) {
		this.id = id;
		this.name = name;
		this.versionNumber = versionNumber;
		this.processLabel = processLabel;
		this.catalog = catalog;
		this.delay = delay;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getVersionNumber() {
		return versionNumber;
	}

	public ICatalog getCatalog() {
		return catalog;
	}

	public long getDelay() {
		return delay;
	}

	public IWorkflowContainer getWorflowContainer() {
		return new IWorkflowContainer() {
			public String getLabel() {
				return processLabel;
			}

			public ICatalog getCatalog() {
				return catalog;
			}
		};
	}

	public void addTask(Task task) {
		tasks.add(task);
	}

	public Collection getManualTasks() {
		Collection manualTasks = new ArrayList();
		Iterator iterator = tasks.iterator();
		while (iterator.hasNext()) {
			Task task = (Task) iterator.next();
			if (task.isManual())
				manualTasks.add(task);
		}
		return manualTasks;
	}
}
