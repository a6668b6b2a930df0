package com.priralor.android.exceptions;

/**
 * Exception thrown when the SDK is not initialized.
 */
public class PriraLorSdkNotInitializedException extends PriraLorException {

    /**
     * Thrown when an SDK call is made before initialization has completed.
     */
    public PriraLorSdkNotInitializedException(String message) {
        super(message);
    }

    public PriraLorSdkNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
