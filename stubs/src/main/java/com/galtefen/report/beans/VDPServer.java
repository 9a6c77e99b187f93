// Stand-in for the report store's VDPServer bean: a source server.
package com.galtefen.report.beans;

public class VDPServer {

	private String svrName;

	public String getSvrName() {
		return svrName;
	}

	public void setSvrName(String svrName) {
		this.svrName = svrName;
	}
}
