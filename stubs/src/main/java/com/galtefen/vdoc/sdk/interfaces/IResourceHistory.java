// Stand-in for the SDK's resource history.
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.directory.domain.User;

import java.util.Collection;
import java.util.Date;

public interface IResourceHistory {

	Collection getEvents();

	interface IEvent {

		Date getDate();

		User getFulfiller();

		// the label of the action in the given language
		String getLabel(String language);

		// the name of the task the event comes from
		String getSource();
	}
}
