/*
 * A MapParseException, so handlers for parse failures or for IOException also catch it.
 */
package com.dorvofen.location;

/**
 * Thrown when a required field is absent from parsed JSON.
 */
public class MissingFieldException extends MapParseException {

	public MissingFieldException(String message) {
		super(message);
	}
}
