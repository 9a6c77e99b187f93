// Stand-in for the SDK's ExternalElement: an outside list element.
package com.galtefen.vdoc.sdk.structs;

public class ExternalElement {

	private String label;

	public ExternalElement(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
