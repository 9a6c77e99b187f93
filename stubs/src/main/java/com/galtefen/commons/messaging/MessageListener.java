// Stand-in for the messaging listener: receives fired events.
package com.galtefen.commons.messaging;

public interface MessageListener {

	void messageReceived(MessageEvent event);
}
