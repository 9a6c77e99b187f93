// Stand-in for the report store's CValPer bean: a period value in a table line.
package com.galtefen.report.beans;

import java.util.Date;

public class CValPer {

	private Date cvlBegin;
	private Date cvlEnd;

	public void setCvlBegin(Date cvlBegin) {
		this.cvlBegin = cvlBegin;
	}

	public void setCvlEnd(Date cvlEnd) {
		this.cvlEnd = cvlEnd;
	}
}
