/*
 * Declares an empty public class with no fields or methods.
 */
package com.dordenia.app.contacts.contact;

public class GroupTableDetailPane {

}
