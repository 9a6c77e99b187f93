// Stand-in for the report store's CValDat bean: a date value in a table line.
package com.galtefen.report.beans;

import java.util.Date;

public class CValDat {

	private Date cvlDat;

	public void setCvlDat(Date cvlDat) {
		this.cvlDat = cvlDat;
	}
}
