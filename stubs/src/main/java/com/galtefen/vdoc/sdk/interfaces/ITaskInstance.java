// Stand-in for the SDK's task instance.
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Date;

public interface ITaskInstance {

	ITask getTask();

	Date getCreatedDate();

	// null while the task is not ended
	Date getEndedDate();
}
