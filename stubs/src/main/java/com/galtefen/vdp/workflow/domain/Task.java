// Stand-in for the workflow store's task: manual or automatic, delay in ms.
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.sdk.interfaces.ITask;

public class Task implements ITask {

	private String name;
	private String label;
	private long delay;
	private boolean manual;

	public Task(String name, String label, long delay, boolean manual) {
		this.name = name;
		this.label = label;
		this.delay = delay;
		this.manual = manual;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public long getDelay() {
		return delay;
	}

	public boolean isManual() {
		return manual;
	}
}
