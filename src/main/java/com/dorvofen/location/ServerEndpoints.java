/*
 * Non-instantiable holder of server path constants, each starting with "/".
 */
package com.dorvofen.location;

/**
 * Paths on the core server, joined to its URL by ServerUtilities.
 */
public final class ServerEndpoints {
	public static final String BLUE_DOT = "/bluedot";

	private ServerEndpoints() {
	}
}
