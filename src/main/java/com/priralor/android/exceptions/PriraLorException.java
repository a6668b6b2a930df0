package com.priralor.android.exceptions;

/**
 * PriraLorException thrown when PriraLor fails to do something.
 */
public abstract class PriraLorException extends RuntimeException {

    /**
     * Base type for all SDK exceptions; unchecked, so callers are not forced to catch it.
     */
    public PriraLorException(String detailMessage) {
        super(detailMessage, null);
    }

    public PriraLorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
