// Stand-in for the directory's password-history failure.
package com.galtefen.vdoc.directory.exceptions;

public class PasswordInUserHistoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public PasswordInUserHistoryException(String message) {
		super(message);
	}
}
