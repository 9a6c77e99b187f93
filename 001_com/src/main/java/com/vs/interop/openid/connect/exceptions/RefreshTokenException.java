package com.vs.interop.openid.connect.exceptions;

/**
 * The tokens could not be refreshed: the identity provider refused, or there was no refresh token.
 */
public class RefreshTokenException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Raised both for a refusal and for a session without refresh token.
	 */
	public RefreshTokenException(String message) {
		super(message);
	}
}
