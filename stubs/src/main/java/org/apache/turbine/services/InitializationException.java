// Stand-in for the Turbine fork's InitializationException.
package org.apache.turbine.services;

public class InitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
