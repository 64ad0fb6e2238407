/*
 * Declares an empty class in the data sync package.
 */
package com.dordenia.app.contacts.datasync;

public class DataSyncUtil {
}
