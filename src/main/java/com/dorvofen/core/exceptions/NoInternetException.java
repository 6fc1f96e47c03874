/*
 * Checked, message-only exception; getRestService puts the HTTP method and endpoint in its
 * message.
 */
package com.dorvofen.core.exceptions;

/**
 * Thrown when a server call is made without a connected network.
 */
public class NoInternetException extends Exception {

	public NoInternetException(String message) {
		super(message);
	}
}
