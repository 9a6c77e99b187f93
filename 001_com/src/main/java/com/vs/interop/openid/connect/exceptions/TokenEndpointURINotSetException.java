package com.vs.interop.openid.connect.exceptions;

/**
 * The token endpoint URI of the identity provider is not in the portal settings.
 */
public class TokenEndpointURINotSetException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message names the missing setting key, as the service raises it.
	 */
	public TokenEndpointURINotSetException(String message) {
		super(message);
	}
}
