// Stand-in for the UI framework's hyperlink (its name is not kept: nothing looks it up).
package com.galtefen.vdp.ui.framework.widgets;

public class CtlHyperLink {

	private CtlText text;
	private String url;

	public CtlHyperLink(String name, CtlText text, String url) {
		this.text = text;
		this.url = url;
	}

	public String toString() {
		return text + " <" + url + ">";
	}
}
