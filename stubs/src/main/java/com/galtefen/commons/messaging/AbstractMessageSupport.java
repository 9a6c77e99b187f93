// Stand-in for the messaging AbstractMessageSupport: fires to listeners in order.
package com.galtefen.commons.messaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractMessageSupport {

	private Collection listeners = new ArrayList();

	public void addListener(MessageListener listener) {
		listeners.add(listener);
	}

	protected void fireMessage(MessageEvent event) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext())
			((MessageListener) iterator.next()).messageReceived(event);
	}
}
