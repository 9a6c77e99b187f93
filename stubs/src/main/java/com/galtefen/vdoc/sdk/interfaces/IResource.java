// Stand-in for the SDK's resource: a stored document.
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.directory.domain.User;

import java.util.Collection;
import java.util.Date;

public interface IResource {

	long getId();

	String getName();

	Object getValue(String name);

	Collection getLinkedResources(String name);

	Date getCreatedDate();

	User getCreatedBy();

	// null when the resource keeps no history
	IResourceHistory getHistory();
}
