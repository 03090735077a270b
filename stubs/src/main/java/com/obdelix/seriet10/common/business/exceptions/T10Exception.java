package com.obdelix.seriet10.common.business.exceptions;

/**
 * Stand-in for the application framework's checked business exception.
 */
public class T10Exception extends Exception {

	public T10Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
