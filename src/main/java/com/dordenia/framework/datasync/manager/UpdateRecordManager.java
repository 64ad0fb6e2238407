/*
 * Declares an empty class that holds no state or behaviour.
 */
package com.dordenia.framework.datasync.manager;

public class UpdateRecordManager {

}
