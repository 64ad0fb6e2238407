/*
 * Declares a class that has no fields or methods.
 */
package com.dordenia.framework.datasync.core;

public class SyncRecordManager {
}
