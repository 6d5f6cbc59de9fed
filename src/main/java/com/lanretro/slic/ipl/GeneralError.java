/*
 * Checked exception carrying a Reason together with either a message or a cause, so callers branch
 * on getReason rather than on the text. SoapRequestBuilder.createMessage, for example, wraps a
 * failed SAAJ factory as INTERNAL_ERROR.
 */
package com.lanretro.slic.ipl;

/**
 * The error raised by EntitlementClient. Its reason tells which step failed.
 */
public class GeneralError extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Why a request or its answer failed.
     */
    public enum Reason {
        INTERNAL_ERROR,
        SERVER_CONNECTION_FAILURE,
        SERVER_COMMUNICATION_FAILURE,
        SERVER_RESPONSE_INVALID,
        INVALID_REQUEST
    }

    private final Reason reason;

    public GeneralError(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public GeneralError(Reason reason, Throwable cause) {
        // With a cause only, Throwable takes the cause's toString as this error's message.
        super(cause);
        this.reason = reason;
    }

    /**
     * Returns the reason of this error.
     */
    public Reason getReason() {
        return reason;
    }
}
