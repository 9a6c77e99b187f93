// Stand-in for the report store's PInstance bean: one imported document.
package com.galtefen.report.beans;

import java.math.BigInteger;
import java.util.Date;

public class PInstance {

	private String insDocumentId;
	private String insProtocolUri;
	private String insRef;
	private Integer insVersion;
	private String insTitle;
	private Date insCreationDate;
	private String insCreationFullName;
	private String insCreationDisplayName;
	private BigInteger insDelay;
	private String insProcessState;
	private String insDocState;

	public String getInsDocumentId() {
		return insDocumentId;
	}

	public void setInsDocumentId(String insDocumentId) {
		this.insDocumentId = insDocumentId;
	}

	public String getInsProtocolUri() {
		return insProtocolUri;
	}

	public void setInsProtocolUri(String insProtocolUri) {
		this.insProtocolUri = insProtocolUri;
	}

	public String getInsRef() {
		return insRef;
	}

	public void setInsRef(String insRef) {
		this.insRef = insRef;
	}

	public Integer getInsVersion() {
		return insVersion;
	}

	public void setInsVersion(Integer insVersion) {
		this.insVersion = insVersion;
	}

	public void setInsTitle(String insTitle) {
		this.insTitle = insTitle;
	}

	public void setInsCreationDate(Date insCreationDate) {
		this.insCreationDate = insCreationDate;
	}

	public void setInsCreationFullName(String insCreationFullName) {
		this.insCreationFullName = insCreationFullName;
	}

	public void setInsCreationDisplayName(String insCreationDisplayName) {
		this.insCreationDisplayName = insCreationDisplayName;
	}

	public BigInteger getInsDelay() {
		return insDelay;
	}

	public void setInsDelay(BigInteger insDelay) {
		this.insDelay = insDelay;
	}

	public void setInsProcessState(String insProcessState) {
		this.insProcessState = insProcessState;
	}

	public void setInsDocState(String insDocState) {
		this.insDocState = insDocState;
	}
}
