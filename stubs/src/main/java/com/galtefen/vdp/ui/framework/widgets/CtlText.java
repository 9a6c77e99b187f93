// Stand-in for the UI framework's text widget.
package com.galtefen.vdp.ui.framework.widgets;

public class CtlText {

	private String text;

	public CtlText(String text) {
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
