package com.vs.interop.openid.connect.exceptions;

/**
 * The client secret of the portal at the identity provider is not in the portal settings.
 */
public class ClientSecretNotSetException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message names the missing setting key, as the service raises it.
	 */
	public ClientSecretNotSetException(String message) {
		super(message);
	}
}
