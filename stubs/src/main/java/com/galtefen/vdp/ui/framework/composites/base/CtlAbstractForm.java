// Stand-in for the UI framework's form: a label, an information text, a main section with one entry
// per field of the document, and buttons. toString shows what a page would show.
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CtlAbstractForm {

	private CtlText label;
	private CtlText information;
	private Section mainSection = new Section();
	private List buttons = new ArrayList();

	public CtlAbstractForm(AbstractDocument document) {
		for (Iterator it = document.getAbstractFields().iterator(); it.hasNext();) {
			AbstractDocument.AbstractField field = (AbstractDocument.AbstractField) it.next();
			mainSection.addEntry(field.getName(), new CtlText(field.getName()), field.getDefaultWidget());
		}
	}

	public void setLabel(CtlText label) {
		this.label = label;
	}

	public void setInformation(CtlText information) {
		this.information = information;
	}

	public CtlText getInformation() {
		return information;
	}

	public List getButtonsContainer() {
		return buttons;
	}

	/**
	 * A button firing the listener when clicked; "validating" (whether it submits the form's values)
	 * changes nothing here, the values are already in the widgets.
	 */
	public CtlButton createButton(String name, CtlLocalizedText text, boolean validating, ActionListener listener) {
		return new CtlButton(name, text, listener);
	}

	public Entry getEntryByName(String name) {
		for (Iterator it = mainSection.entries.iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			if (entry.name.equals(name)) {
				return entry;
			}
		}
		return null;
	}

	public Section getMainSection() {
		return mainSection;
	}

	public String toString() {
		StringBuffer out = new StringBuffer(label + "\n" + information + "\n");
		for (Iterator it = mainSection.entries.iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			if (!entry.hidden) {
				out.append(entry.label + ": " + entry.widget + "\n");
			}
		}
		for (Iterator it = buttons.iterator(); it.hasNext();) {
			out.append("[" + it.next() + "] ");
		}
		return out.toString();
	}

	public static class Section {

		private List entries = new ArrayList();

		public void addEntry(String name, CtlText label, Object widget) {
			entries.add(new Entry(name, label, widget));
		}
	}

	public static class Entry {

		private String name;
		private CtlText label;
		private Object widget;
		private boolean hidden;

		Entry(String name, CtlText label, Object widget) {
			this.name = name;
			this.label = label;
			this.widget = widget;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}
	}
}
