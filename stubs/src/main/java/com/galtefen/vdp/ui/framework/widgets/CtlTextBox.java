// Stand-in for the UI framework's text box: its value (the "label") and the error shown beside it.
package com.galtefen.vdp.ui.framework.widgets;

public class CtlTextBox {

	private String label;
	private String errorInfo;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String toString() {
		return errorInfo == null ? shown() : (shown() + " (" + errorInfo + ")").trim();
	}

	String shown() {
		return label == null ? "" : label;
	}
}
