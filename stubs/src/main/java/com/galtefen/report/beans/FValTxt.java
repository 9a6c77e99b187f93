// Stand-in for the report store's FValTxt bean: a text value.
package com.galtefen.report.beans;

public class FValTxt {

	private String fvlTxt;

	public String getFvlTxt() {
		return fvlTxt;
	}

	public void setFvlTxt(String fvlTxt) {
		this.fvlTxt = fvlTxt;
	}
}
