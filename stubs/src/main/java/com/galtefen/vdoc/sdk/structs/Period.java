// Stand-in for the SDK's Period: a start and an end date.
package com.galtefen.vdoc.sdk.structs;

import java.util.Date;

public class Period {

	private Date startDate;
	private Date endDate;

	public Period(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
