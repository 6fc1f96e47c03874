/*
 * Immutable wrapper of one int failure code, handed to PwLocationListener.onLocationUpdateFailed.
 */
package com.dorvofen.location;

/**
 * Why a location provider could not deliver a location, as a numeric code.
 */
public final class PwLocationUpdateResult {
	private final int code;

	public PwLocationUpdateResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
