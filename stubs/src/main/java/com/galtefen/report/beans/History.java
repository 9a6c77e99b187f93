// Stand-in for the report store's History bean: an event of a document.
package com.galtefen.report.beans;

import java.util.Date;

public class History {

	private Date hisDate;
	private String hisOpeFullName;
	private String hisOpeDisplayName;
	private String hisAction;
	private String hisTask;
	private String hisDocState;
	private String hisProState;

	public void setHisDate(Date hisDate) {
		this.hisDate = hisDate;
	}

	public String getHisOpeFullName() {
		return hisOpeFullName;
	}

	public void setHisOpeFullName(String hisOpeFullName) {
		this.hisOpeFullName = hisOpeFullName;
	}

	public void setHisOpeDisplayName(String hisOpeDisplayName) {
		this.hisOpeDisplayName = hisOpeDisplayName;
	}

	public String getHisAction() {
		return hisAction;
	}

	public void setHisAction(String hisAction) {
		this.hisAction = hisAction;
	}

	public void setHisTask(String hisTask) {
		this.hisTask = hisTask;
	}

	public void setHisDocState(String hisDocState) {
		this.hisDocState = hisDocState;
	}

	public void setHisProState(String hisProState) {
		this.hisProState = hisProState;
	}
}
