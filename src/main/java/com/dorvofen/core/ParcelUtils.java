/*
 * Stores a nullable String as an int flag (0 for null, 1 otherwise) and then the string;
 * readString reads both back in that same order.
 */
package com.dorvofen.core;

import android.os.Parcel;

/**
 * Null-safe strings in parcels: a flag says whether a string follows.
 */
public final class ParcelUtils {

	private ParcelUtils() {
	}

	public static void writeString(Parcel dest, String value) {
		dest.writeInt(value == null ? 0 : 1);
		if (value != null) {
			dest.writeString(value);
		}
	}

	public static String readString(Parcel in) {
		return in.readInt() == 0 ? null : in.readString();
	}
}
