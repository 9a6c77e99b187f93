// Stand-in for the messaging MessageEvent: a message, its level and action.
package com.galtefen.commons.messaging;

import java.util.EventObject;

import org.apache.log4j.Level;

public class MessageEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int ACTION_CREATE = 1;

	private Level level;
	private int action;
	private String message;

	public MessageEvent(Object source, Level level, int action, String message) {
		super(source);
		this.level = level;
		this.action = action;
		this.message = message;
	}

	public Level getLevel() {
		return level;
	}

	public int getAction() {
		return action;
	}

	public String getMessage() {
		return message;
	}
}
