// Stand-in for the directory's password-rule failure.
package com.galtefen.vdoc.directory.exceptions;

public class InvalidPasswordException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidPasswordException(String message) {
		super(message);
	}
}
