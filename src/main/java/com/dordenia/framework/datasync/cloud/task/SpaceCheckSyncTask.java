/*
 * Declares SpaceCheckSyncTask, an empty class with no fields or methods.
 */
package com.dordenia.framework.datasync.cloud.task;

public class SpaceCheckSyncTask {}
