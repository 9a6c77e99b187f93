// Stand-in for the report store's FValNum bean: a number value.
package com.galtefen.report.beans;

import java.math.BigDecimal;

public class FValNum {

	private BigDecimal fvlNum;

	public BigDecimal getFvlNum() {
		return fvlNum;
	}

	public void setFvlNum(BigDecimal fvlNum) {
		this.fvlNum = fvlNum;
	}
}
