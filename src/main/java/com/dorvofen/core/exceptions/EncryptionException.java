/*
 * Checked exception keeping a message and its cause; ServerUtilities.encodeString wraps encoding
 * failures in it.
 */
package com.dorvofen.core.exceptions;

/**
 * Thrown when a request cannot be encoded.
 */
public class EncryptionException extends Exception {

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
