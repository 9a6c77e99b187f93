// Stand-in for the report store's DTLine bean: a line of a table or list field.
package com.galtefen.report.beans;

import java.math.BigInteger;

public class DTLine {

	private BigInteger dtlIdNum;

	public BigInteger getDtlIdNum() {
		return dtlIdNum;
	}

	public void setDtlIdNum(BigInteger dtlIdNum) {
		this.dtlIdNum = dtlIdNum;
	}
}
