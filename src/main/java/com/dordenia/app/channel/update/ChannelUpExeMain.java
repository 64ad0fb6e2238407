/*
 * Runs a release update by loading a class named from the version string and constructing it by
 * reflection. Blank versions do nothing, and a class that fails to load or construct is only
 * logged.
 */
package com.dordenia.app.channel.update;

import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class ChannelUpExeMain {

	protected static Logger log = OriLog.getLogger(ChannelUpExeMain.class);

	private static ChannelUpExeMain inst = null;

	public synchronized static ChannelUpExeMain getInstance() {
		if (inst == null) {
			inst = new ChannelUpExeMain();
		}
		return inst;
	}

	public void executeUpdate(String vesion_no) {
		if (vesion_no == null || vesion_no.trim().isEmpty()) {
			return;
		}
		String code = "Channel" + vesion_no;
		// Example: version "1.2.3" gives "Channel1.2.3" and then the class name "Channel123".
		String clazzStr = code.replace(".", "");
		try {
			// the update class does its work in its constructor
			java.lang.Class clazz = Class.forName("com.dordenia.app.channel.update." + clazzStr);
			clazz.newInstance();
		}
		catch (Exception ex) {
			ChannelUpExeMain.log.error("ChannelUpExeMain\uff1aexecute class " + clazzStr + " create failed");
			ChannelUpExeMain.log.error(ex);
		}
	}
}
