// Stand-in for the resource store's Property: a typed property, maybe a foreign key.
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;

public class Property implements IProperty {

	private String name;
	private String label;
	private int type;
	private IResourceDefinition definition;
	private Class foreignDomainClass;

	public Property(String name, String label, int type) {
		this(name, label, type, null, null);
	}

	public Property(String name, String label, int type, IResourceDefinition definition, Class foreignDomainClass) {
		this.name = name;
		this.label = label;
		this.type = type;
		this.definition = definition;
		this.foreignDomainClass = foreignDomainClass;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	public IResourceDefinition getDefinition() {
		return definition;
	}

	public Class getForeignDomainClass() {
		return foreignDomainClass;
	}

	public boolean isForeignKey() {
		return foreignDomainClass != null;
	}
}
