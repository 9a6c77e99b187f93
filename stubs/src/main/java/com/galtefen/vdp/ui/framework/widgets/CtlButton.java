// Stand-in for the UI framework's button: a click fires its listener; a button with a URL goes
// there in the browser instead. Its name is not kept: the host finds it in the form's buttons.
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;

public class CtlButton {

	private CtlText text;
	private ActionListener listener;
	private String url;

	public CtlButton(String name, CtlText text) {
		this(name, text, null);
	}

	public CtlButton(String name, CtlText text, ActionListener listener) {
		this.text = text;
		this.listener = listener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * What the host does when the user clicks the button on the page.
	 */
	public void click() {
		if (listener != null) {
			listener.onClick(new ActionEvent());
		}
	}

	public String toString() {
		return url == null ? text.toString() : text + " <" + url + ">";
	}
}
