// Stand-in for the report store's CValNum bean: a number value in a table line.
package com.galtefen.report.beans;

import java.math.BigDecimal;

public class CValNum {

	private BigDecimal cvlNum;

	public BigDecimal getCvlNum() {
		return cvlNum;
	}

	public void setCvlNum(BigDecimal cvlNum) {
		this.cvlNum = cvlNum;
	}
}
