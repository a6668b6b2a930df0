package com.priralor.android.exceptions;

/**
 * ActivityNotFoundException thrown when trying to start an activity that does not exist.
 */
public class PriraLorActivityNotFoundException extends PriraLorException {

    /**
     * Thrown when the target activity cannot be started; message should name the activity.
     */
    public PriraLorActivityNotFoundException(String message) {
        super(message);
    }

    public PriraLorActivityNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
