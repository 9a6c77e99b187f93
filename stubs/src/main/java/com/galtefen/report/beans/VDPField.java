// Stand-in for the report store's VDPField bean: a field; a table holds its sub-fields.
package com.galtefen.report.beans;

import java.util.ArrayList;
import java.util.Collection;

public class VDPField {

	private String fldName;
	private String fldLabel;
	private String fldType;
	private int fldIsMultiValue;
	private int fldIsList;
	private VDPField dtbField;
	private Collection dtbFields = new ArrayList();

	public String getFldName() {
		return fldName;
	}

	public void setFldName(String fldName) {
		this.fldName = fldName;
	}

	public void setFldLabel(String fldLabel) {
		this.fldLabel = fldLabel;
	}

	public String getFldType() {
		return fldType;
	}

	public void setFldType(String fldType) {
		this.fldType = fldType;
	}

	// -1 for a multivalued (list) field, 0 otherwise
	public int getFldIsMultiValue() {
		return fldIsMultiValue;
	}

	public void setFldIsMultiValue(int fldIsMultiValue) {
		this.fldIsMultiValue = fldIsMultiValue;
	}

	public void setFldIsList(int fldIsList) {
		this.fldIsList = fldIsList;
	}

	public VDPField getDtbField() {
		return dtbField;
	}

	public Collection getDtbFields() {
		return dtbFields;
	}

	// both ends of the relation: the sub-field joins the fields of its table
	public void setDtbField(VDPField dtbField) {
		this.dtbField = dtbField;
		if (dtbField != null)
			dtbField.getDtbFields().add(this);
	}
}
