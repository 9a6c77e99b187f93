// Stand-in for the store's resource definition: its properties, in a catalog.
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;

import java.util.ArrayList;
import java.util.Collection;

public class ResourceDefinition implements IResourceDefinition {

	private long id;
	private String name;
	private String label;
	private ICatalog catalog;
	private Collection<IProperty> properties = new ArrayList<IProperty>();

	public ResourceDefinition(long id, String name, String label, ICatalog catalog) {
		this.id = id;
		this.name = name;
		this.label = label;
		this.catalog = catalog;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public ICatalog getCatalog() {
		return catalog;
	}

	public Collection<IProperty> getProperties() {
		return properties;
	}

	public void addProperty(IProperty property) {
		properties.add(property);
	}
}
