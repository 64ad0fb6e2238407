package com.dordenia.app.explorer.person;

/**
 * A failed query of the person statistics (PersonObjectQueryAccess): the store's return message.
 */
public class PersonObjectException extends Exception {

    private PersonObjectException(String message, Throwable cause) {
        super(message, cause);
    }

    public static PersonObjectException localException(String msg, Throwable cause) {
        return new PersonObjectException(msg, cause);
    }
}
