/*
 * Unchecked exception for JSON errors; the cause-only constructor copies the cause's message as
 * its own.
 */
package com.dordenia.platform.json;

public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
