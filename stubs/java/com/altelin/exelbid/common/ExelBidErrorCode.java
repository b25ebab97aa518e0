/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): the error codes of a failed ad load. */
package com.altelin.exelbid.common;

public enum ExelBidErrorCode {
    NO_FILL("No ads found."),
    INVALID_UNIT_ID("Invalid ad unit id.");

    private final String message;

    ExelBidErrorCode(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
