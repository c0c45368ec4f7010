package me.calrolix.mobile.sdk.events;

import me.calrolix.mobile.sdk.model.CalrolixException;

/**
 * <p>
 *     An event within the SDK carrying the exception of an unauthorized request.
 * </p>
 */
public class UnauthorizedEvent {
    /**
     * The exception is stored exactly as given, null included.
     */
    public UnauthorizedEvent(CalrolixException ex) {
        calrolixException = ex;
    }

    public CalrolixException calrolixException;
}
