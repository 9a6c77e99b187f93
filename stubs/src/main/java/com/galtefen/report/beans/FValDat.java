// Stand-in for the report store's FValDat bean: a date value.
package com.galtefen.report.beans;

import java.util.Date;

public class FValDat {

	private Date fvlDat;

	public Date getFvlDat() {
		return fvlDat;
	}

	public void setFvlDat(Date fvlDat) {
		this.fvlDat = fvlDat;
	}
}
