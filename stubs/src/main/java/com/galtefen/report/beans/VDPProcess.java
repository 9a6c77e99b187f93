// Stand-in for the report store's VDPProcess bean: a workflow or storage definition.
package com.galtefen.report.beans;

public class VDPProcess {

	private VDPServer vdpserver;
	private String proContext1;
	private String proContext2;
	private String proName;
	private String proVersion;
	private String proLabel;
	private String proDesc;

	public VDPServer getVdpserver() {
		return vdpserver;
	}

	public void setVdpserver(VDPServer vdpserver) {
		this.vdpserver = vdpserver;
	}

	public String getProContext1() {
		return proContext1;
	}

	public void setProContext1(String proContext1) {
		this.proContext1 = proContext1;
	}

	public String getProContext2() {
		return proContext2;
	}

	public void setProContext2(String proContext2) {
		this.proContext2 = proContext2;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getProVersion() {
		return proVersion;
	}

	public void setProVersion(String proVersion) {
		this.proVersion = proVersion;
	}

	public String getProLabel() {
		return proLabel;
	}

	public void setProLabel(String proLabel) {
		this.proLabel = proLabel;
	}

	public String getProDesc() {
		return proDesc;
	}

	public void setProDesc(String proDesc) {
		this.proDesc = proDesc;
	}
}
