// Stand-in for the report store's FValPer bean: a period value.
package com.galtefen.report.beans;

import java.util.Date;

public class FValPer {

	private Date fvlBegin;
	private Date fvlEnd;

	public void setFvlBegin(Date fvlBegin) {
		this.fvlBegin = fvlBegin;
	}

	public Date getFvlEnd() {
		return fvlEnd;
	}

	public void setFvlEnd(Date fvlEnd) {
		this.fvlEnd = fvlEnd;
	}
}
