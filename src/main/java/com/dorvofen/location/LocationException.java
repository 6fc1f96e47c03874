package com.dorvofen.location;

/**
 * Unchecked exception thrown by this package, for example on a null argument.
 */
public final class LocationException extends RuntimeException {

    /**
     * Creates a new instance of LocationException.
     */
    public LocationException() {
	super();
    }

    /**
     * Creates a new instance of LocationException.
     * 
     * @param detailMessage the detail message for this exception.
     */
    public LocationException(String detailMessage) {
	// IzatManager throws this with "null argument" when given a null context.
	super(detailMessage);
    }
}
