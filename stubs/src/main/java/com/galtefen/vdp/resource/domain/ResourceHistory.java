// Stand-in for the resource store's history: events in order, one label each.
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

public class ResourceHistory implements IResourceHistory {

	private Collection events = new ArrayList();

	public Collection getEvents() {
		return events;
	}

	public void addEvent(Date date, User fulfiller, String source, String language, String label) {
		events.add(new Event(date, fulfiller, source, language, label));
	}

	private static class Event implements IEvent {

		private Date date;
		private User fulfiller;
		private String source;
		private String language;
		private String label;

		Event(Date date, User fulfiller, String source, String language, String label) {
			this.date = date;
			this.fulfiller = fulfiller;
			this.source = source;
			this.language = language;
			this.label = label;
		}

		public Date getDate() {
			return date;
		}

		public User getFulfiller() {
			return fulfiller;
		}

		public String getSource() {
			return source;
		}

		// the label exists in one language only
		public String getLabel(String language) {
			return Objects.equals(this.language, language) ? label : null;
		}
	}
}
