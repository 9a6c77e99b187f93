// Stand-in for the workflow store's task instance: start and end of a task.
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;

import java.util.Date;

public class TaskInstance implements ITaskInstance {

	private ITask task;
	private Date createdDate;
	private Date endedDate;

	public TaskInstance(ITask task, Date createdDate, Date endedDate) {
		this.task = task;
		this.createdDate = createdDate;
		this.endedDate = endedDate;
	}

	public ITask getTask() {
		return task;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public Date getEndedDate() {
		return endedDate;
	}
}
