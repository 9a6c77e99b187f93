// Stand-in for the UI framework's password box: a text box whose value is not shown.
package com.galtefen.vdp.ui.framework.widgets;

public class CtlPassword extends CtlTextBox {

	String shown() {
		return getLabel() == null ? "" : "******";
	}
}
