/*
 * Holds the error body that CalrolixException parses from API responses, with fallbacks when the
 * nested error object is missing: code -1, message "Unknown Error" and empty display text.
 */
package me.calrolix.mobile.sdk.model;

public class CalrolixError {
    private Error error;
    public int getCode() {
        return  (error != null) ? error.code : -1;
    }

    public String getMessage() {
        return (error != null) ? error.message : "Unknown Error";
    }

    public String getDisplayMessage() {
        return (error != null) ? error.display : "";
    }

    /**
     * True only when the nested error exists and its code is 701, 706 or 707.
     */
    public boolean notLoggedIn(){
        return error != null && (error.code == 706 || error.code == 701 || error.code == 707);
    }
    @Override
    public String toString() {
        return String.format("ERROR[%d]: %s '%s'", getCode(), getMessage(), getDisplayMessage());
    }

    class Error {
        public int code;
        public String display;
        public String message;
    }
}
