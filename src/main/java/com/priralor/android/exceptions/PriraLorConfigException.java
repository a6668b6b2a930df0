package com.priralor.android.exceptions;

/**
 * ConfigException thrown when PriraLor configuration is invalid.
 */
public class PriraLorConfigException extends PriraLorException {

    /**
     * Thrown when the supplied configuration fails validation; keep the message specific.
     */
    public PriraLorConfigException(String message) {
        super(message);
    }

    public PriraLorConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
