// Stand-in for the report store's TInstance bean: a task run, duration in days.
package com.galtefen.report.beans;

import java.math.BigInteger;
import java.util.Date;

public class TInstance {

	private Date tadBegin;
	private BigInteger tadDuration;

	public void setTadBegin(Date tadBegin) {
		this.tadBegin = tadBegin;
	}

	public BigInteger getTadDuration() {
		return tadDuration;
	}

	public void setTadDuration(BigInteger tadDuration) {
		this.tadDuration = tadDuration;
	}
}
