/*
 * An IOException subtype, so code catching IOException also catches parse failures; the cause is
 * optional.
 */
package com.dorvofen.location;

import java.io.IOException;

/**
 * Thrown when a map or a server reply cannot be parsed.
 */
public class MapParseException extends IOException {

	public MapParseException(String message) {
		super(message);
	}

	public MapParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
