// Stand-in for the store's catalog: a workflow catalog or a storage one (kind 2, 3, 4).
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;

public class Catalog implements ICatalog {

	public static final int WORKFLOW = 1;

	private String label;
	private String defaultLanguage;
	private int kind;

	public Catalog(String label, String defaultLanguage, int kind) {
		this.label = label;
		this.defaultLanguage = defaultLanguage;
		this.kind = kind;
	}

	public String getLabel() {
		return label;
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public int getKind() {
		return kind;
	}
}
