/*
 * Carries a command name and its parameters; the map is created once and returned live, so callers
 * fill it in place.
 */
package com.dordenia.app.explorer.widget.commu.event;

import java.util.HashMap;

/**
 * 交流室界面发出的命令（如 commu_send、commu_update）及其参数
 */
public class TFCommuEvent {

	private String command;
	private HashMap<String, Object> params = new HashMap<String, Object>();

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}
}
