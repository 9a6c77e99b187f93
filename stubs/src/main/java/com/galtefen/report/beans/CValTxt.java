// Stand-in for the report store's CValTxt bean: a text value in a table line.
package com.galtefen.report.beans;

public class CValTxt {

	private String cvlTxt;

	public String getCvlTxt() {
		return cvlTxt;
	}

	public void setCvlTxt(String cvlTxt) {
		this.cvlTxt = cvlTxt;
	}
}
