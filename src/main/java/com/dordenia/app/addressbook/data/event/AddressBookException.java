/*
 * Unchecked exception for the address-book module; its constructors pass message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.dordenia.app.addressbook.data.event;

import java.io.Serializable;

/**
 * 系统自定义异常
 */
public class AddressBookException extends RuntimeException implements Serializable {

    public AddressBookException() {
        super();
    }

    public AddressBookException(String message) {
        super(message);
    }

    public AddressBookException(Throwable cause) {
        super(cause);
    }

    public AddressBookException(String message, Throwable cause) {
        super(message, cause);
    }
}
