package com.dordenia.app.timeflow.client.comp.commu;

import java.util.HashMap;

/**
 * A command of the collaboration panes with its named parameters, passed to TFCommuListener.executeAction.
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
