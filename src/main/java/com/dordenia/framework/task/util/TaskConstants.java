/*
 * Integer codes that identify task types: data sync is 1 and batch is 2.
 */
package com.dordenia.framework.task.util;

public class TaskConstants {
	public static final Integer TYPE_DATASYNC = 1;
	public static final Integer TYPE_BATCH = 2;
}
