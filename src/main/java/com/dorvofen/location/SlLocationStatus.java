/*
 * Three statuses, from a confirmed location down to none available at all.
 */
package com.dorvofen.location;

/**
 * How sure the positioning is of a reported location.
 */
public enum SlLocationStatus {
	CONFIRMED,
	UNCONFIRMED,
	NO_LOCATION_AVAILABLE
}
