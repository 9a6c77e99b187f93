// Stand-in for the report store's VDPTask bean: a manual task, delay in days.
package com.galtefen.report.beans;

public class VDPTask {

	private String tasName;
	private String tasLabel;
	private String tasDelay;

	public String getTasName() {
		return tasName;
	}

	public void setTasName(String tasName) {
		this.tasName = tasName;
	}

	public void setTasLabel(String tasLabel) {
		this.tasLabel = tasLabel;
	}

	public String getTasDelay() {
		return tasDelay;
	}

	public void setTasDelay(String tasDelay) {
		this.tasDelay = tasDelay;
	}
}
