/*
 * Names the update record resource and the table that hasBeenExecuted queries.
 */
package com.dordenia.framework.sysupd.execute.util;

public class UpdExecuteConstants {
	public static final String RECORDFILE = "/DordeniaUpdExecute.xml";
	
	public static final String DB_TABLE_UPD = "fw.upd_execute";
}
