package com.vs.interop.openid.connect.exceptions;

/**
 * The client id of the portal at the identity provider is not in the portal settings.
 */
public class ClientIdNotSetException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message names the missing setting key, as the service raises it.
	 */
	public ClientIdNotSetException(String message) {
		super(message);
	}
}
