// Stand-in for the resource store's Resource: a document with its values in memory.
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Resource implements IResource {

	private long id;
	private String name;
	private ResourceDefinition definition;
	private User createdBy;
	private Date createdDate;
	private Map values = new HashMap();
	private String oldId;
	private IResourceHistory history;

	public Resource(long id, String name, ResourceDefinition definition, User createdBy, Date createdDate) {
		this.id = id;
		this.name = name;
		this.definition = definition;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ResourceDefinition getDefinition() {
		return definition;
	}

	public User getCreatedBy() {
		return createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public ICatalog getCatalog() {
		return definition.getCatalog();
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	// id of the document in the system it was imported from, or null
	public String getOldId() {
		return oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}

	public IResourceHistory getHistory() {
		return history;
	}

	public void setHistory(IResourceHistory history) {
		this.history = history;
	}

	// the lines of a table are the resources held in its value
	public Collection getLinkedResources(String name) {
		Collection lines = (Collection) values.get(name);
		return lines == null ? new ArrayList() : lines;
	}
}
